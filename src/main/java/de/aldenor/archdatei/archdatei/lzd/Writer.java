/*
 * Receives result records and writes each one that carries data as a semicolon-separated line into
 * the archive file for its node and time. After a record is written, its collection channel is
 * reported to the Requester as received. A record without a source or without data instead puts
 * that channel into the re-request table and is logged through an ErrorWriter. All records of one
 * call are joined into one console log block.
 */
package de.aldenor.archdatei.archdatei.lzd;

import de.aldenor.archdatei.archdatei.ErrorWriter;
import de.aldenor.archdatei.archdatei.GMTDateFormat;
import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.archdatei.archdatei.TLSKeyMap;
import de.aldenor.dav.daf.main.ClientReceiverInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 
 * Verarbeitet die Aufbereitungsdaten
 */
public class Writer implements ClientReceiverInterface {
	private OutputFile archivFile;
	private Konfiguration konfiguration;
	private Requester requester;
	private ErrorWriter errorWriter;
	/**
	 * Node of the record being written; writeDatensatz sets it, and writeInteger and writeString
	 * pass it on.
	 */
	private int aktKnotenNr;
	
	public Writer(OutputFile archivFile, Konfiguration konfiguration, Requester requester, File errFile) {
		this.archivFile = archivFile;
		this.konfiguration = konfiguration;
		this.requester = requester;
		this.errorWriter = new ErrorWriter(errFile, konfiguration);
	}
	
	/**
	 * @see ClientReceiverInterface#update(ResultData[])
	 */
	public void update(ResultData[] results) {
		try {
			StringBuffer strBuffer = new StringBuffer();
			// Write errors are caught per record, so one bad record does not stop the rest;
			// anything else thrown ends the loop and is caught by the outer handler.
			for (int i = 0; i < results.length; i++) {
				if (i != 0) {
					strBuffer.append("\n");
				}
				ResultData resultData = results[i];
				SystemObject objekt = resultData.getObject();
				long datenZeit = resultData.getDataTime();
				strBuffer.append("Writer " + objekt.getName() + " ");
				DataDescription dataDescription = resultData.getDataDescription();
				dataDescription.getAttributeGroup();
				dataDescription.getAspect();
				dataDescription.getSimulationVariant();
				strBuffer.append(new Date(datenZeit) + " ");
				// A missing source and missing data are handled alike: the time is noted for a
				// later request.
				if (!resultData.isSourceAvailable()) {
					strBuffer.append("    Quelle nicht vorhanden");
					merkeKeineDaten(objekt, datenZeit);
				} 
				else if (!resultData.hasData()) {
						strBuffer.append(" n. verf. !!!  ");
						merkeKeineDaten(objekt, datenZeit);
				} 
				else {
					if (resultData.isDelayedData()) {
						strBuffer.append(" Nachg.  ");
					} 
					else {
						strBuffer.append("  Online Daten:");
					}
					try {
						strBuffer.append(resultData.getData());
						writeDatensatz(resultData, datenZeit);
						if(objekt == null) System.out.println("null Object "+resultData);
						else merkeDaten(objekt);
					}
					catch(TLSKeyMap.ObjectNotFoundException ex) {
						System.out.println("Fehler: Datensatz konnte nicht geschrieben werden, da Objekt "+ resultData.getObject()+" unbekannt ist.");
					}
					catch(IOException ex) {
						System.out.println("IOException beim Schreiben der Daten");
					}
					catch(RuntimeException ex) {
						System.out.println("Fehler: Datensatz konnte nicht geschrieben werden: " + ex);
					}
				}
			}
			System.out.println(strBuffer);
		}
		catch (Exception e) {
			System.out.println("Fehler beim Lesen des Ergebnisses: " + e.getMessage() + e.getStackTrace());
			e.printStackTrace();
		}
	}
	
	/**
	 * Each record is written as one line to the file of its node and data time: node;timestamp;;DE
	 * channel;hour;14 values. The file is opened and closed per record, also when a write fails.
	 */
	private void writeDatensatz(ResultData resultData, long datenZeit)
	  throws IOException, TLSKeyMap.ObjectNotFoundException {
		aktKnotenNr = konfiguration.getKnotenNr(resultData.getObject());
		archivFile.openWriteFile(aktKnotenNr, datenZeit);
		try {
			writeInteger(aktKnotenNr);
			GMTDateFormat dateFormat = new GMTDateFormat();
			// The time is formatted in GMT and followed by two semicolons, which leaves one empty
			// column.
			writeString(dateFormat.getTimeStamp(new Date(resultData.getDataTime()), "dd.MM.yyyy HH:mm:ss")+";;");

			writeInteger(konfiguration.getDeKanal(resultData.getObject()));
			writeDaten(resultData);
		}
		finally {
			archivFile.closeWriteFile();
		}
	}

	private void writeDaten(ResultData resultData) throws IOException {
		Data data = resultData.getData();
		Data.TimeValue tVal = data.getTimeValue("T");
		// T in seconds, divided by 3600 with integer division, gives the hour column: 5400 gives
		// 1.
		writeInteger(tVal.getSeconds()/3600);
		// When reading a value throws IllegalStateException, only ';' is written, so later columns
		// keep their positions. Fourteen attribute columns follow the hour, then a line break.
		try { writeAttribut(data, "qKfzNk", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qKrad", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qPkw", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qLfw", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qPkwA", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qLkw", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qLkwA", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qSattelKfz", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "qBus", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "vPkwÄ", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "vLkwÄ", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "sPkwÄ", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "sLkwÄ", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		try { writeAttribut(data, "v85PkwÄ", true); } catch(IllegalStateException ex)
		  { writeString(";"); }
		writeString("\n");	  
	}

	/**
	 * scaledFlag chooses between the scaled and the unscaled value, which is written as an int
	 * followed by ';'.
	 */
	private void writeAttribut(Data data, String attName, boolean scaledFlag) throws IOException, IllegalStateException {
		Data.NumberValue numVal;
		if(scaledFlag) numVal = data.getScaledValue(attName);
		else numVal = data.getUnscaledValue(attName);
		writeInteger(numVal.intValue());	  		
	}

	/**
	 * Appends ';' to each number, so 42 is written as 42;.
	 */
	private void writeInteger(long val) throws IOException {
		archivFile.writeBytes(aktKnotenNr, (String.valueOf(val)+";"));
	}

	private void writeString(String val) throws IOException {
		archivFile.writeBytes(aktKnotenNr, val);
	}
	
	/**
	 * The Requester cuts datenZeit to the hour and adds 30 minutes before entering it in the
	 * table.
	 */
	private void merkeKeineDaten(SystemObject objekt, long datenZeit) {
		try {
			ConfigurationObject sk = konfiguration.findSammelkanal(objekt);
			if(sk != null) {
				requester.fuegeHinzu(sk.getPid(), datenZeit);
				errorWriter.writeMessage("LZD", System.currentTimeMillis(), datenZeit, sk, null);
				System.out.println(" +++ merkeKeineDaten " + sk);
			}
			else System.out.println(" +++ merkeKeineDaten kein SammelKanal " + sk);
		} catch (TLSKeyMap.ObjectNotFoundException e) {
			System.out.println("TLSKeyMap.ObjectNotFoundException; merkeKeineDaten");
		}
	}
	
	/**
	 * Reports the object's collection channel to the Requester as received; objects without a
	 * collection channel are ignored.
	 */
	private void merkeDaten(SystemObject objekt)  {
		try {
			ConfigurationObject sk = konfiguration.findSammelkanal(objekt);
			if(sk != null) requester.registryDataReceive(sk.getPid());
		} catch (TLSKeyMap.ObjectNotFoundException e) {
			System.out.println("TLSKeyMap.ObjectNotFoundException; merkeDaten");
		}
	}
}
