/*
 * Writes and reads archive files kept under a root directory in year/month/day subdirectories.
 * File names are built from the node number, an optional hour, the day, month and year, and a
 * fixed name part. All date fields come from one GMT calendar, which openWriteFile and load
 * overwrite before building the path and the name. A write needs openWriteFile first, then
 * writeBytes calls, then closeWriteFile; writeFile does all three for a single string. load reads
 * a whole file back and hands its text to a Nachforderungen table.
 */
package de.aldenor.archdatei.archdatei.lzd;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Verwaltet die Ausgabedateien der Stundenwerte
 */
public class OutputFile {
	private TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
	/**
	 * Shared by openWriteFile and load, and each call sets it to the requested time, so path and
	 * name fields are read in GMT rather than local time.
	 */
	private GregorianCalendar cal = new GregorianCalendar(gmtTimeZone);
	/**
	 * Wurzel-Directory
	 */
	private File outputRootDir;
	/**
	 * Namensanteil der Ausgabedatei
	 */
	private String fileName;
	/**
	 * Stundenanteil im Dateinamen ja/nein
	 */
	private boolean stundenFileName;
	/**
	 * anhaengenFlag false -- Inhalt des Archiv-Files wird jedesmal geloescht
	 */
	private boolean anhaengenFlag;

	/**
	 * Verwendetes Zahlenformat fuer zweistellige Zahlen
	 */
	private DecimalFormat zweiStellenFormat;
	/**
	 * Aktuelles Archiv-File
	 */
	private DataOutputStream out;

	/**
	 * Initialisiert ein Archivfile
	 * @param outputRootDir Wurzel-Directory, unter dem die Dateien abgelegt werden
	 * @param fileName Namensanteil der Dateien, die geschrieben werden sollen
	 * @param stundenFileName Im Dateinamen steht zusaetzlich zum Tag noch die Stunde des jeweiligen Eintrags
	 * @param anhaengenFlag false -- Inhalt des Archiv-Files wird jedesmal geloescht
	 */
	public OutputFile(File outputRootDir, String fileName, boolean stundenFileName, boolean anhaengenFlag) {
		this.outputRootDir = outputRootDir;
		this.fileName = fileName;
		defineDecimalFormat();
		this.stundenFileName = stundenFileName;
		this.anhaengenFlag = anhaengenFlag;
	}

	/**
	 * Takes the default-locale number format and forces at least two integer digits, so 7 is
	 * written as 07 while 12 stays 12.
	 */
	private void defineDecimalFormat() {
		NumberFormat integerFormat = NumberFormat.getInstance();
		if(integerFormat instanceof DecimalFormat) {
			zweiStellenFormat = (DecimalFormat)integerFormat;
			zweiStellenFormat.setMinimumIntegerDigits(2);
		}
	}
	
	/**
	 * Calendar stores the month zero-based, hence the +1: month index 2 and day 7 give YYYY/03/07/
	 * below the root. With create set, a missing directory tree is made; if mkdirs fails, the
	 * whole process ends with exit code 1.
	 */
	private File buildPath(GregorianCalendar aktCal, boolean create) {
		StringBuffer outputFileBuffer = new StringBuffer();
		outputFileBuffer.append(""+aktCal.get(Calendar.YEAR) + "/");
		zweiStellenFormat.format(aktCal.get(Calendar.MONTH)+1 , outputFileBuffer, new FieldPosition(0));
		outputFileBuffer.append("/");
		zweiStellenFormat.format(aktCal.get(Calendar.DAY_OF_MONTH), outputFileBuffer , new FieldPosition(0));
		outputFileBuffer.append("/");

		String path = outputFileBuffer.toString();
		File file = new File(outputRootDir, path);

		if(create) {
			if(!file.exists()) {
				System.out.println("Path: " + file);
				if(!file.mkdirs()) {
					System.out.println("Directory "+file.getName()+" konnte nicht erzeugt werden!");
					System.exit(1);
				}
			}
		}
		return file;
	}
	
	
	/**
	 * The order is node, hour, day, month, year, then the name part. Node 3, hour 9, day 7, month
	 * index 2 and name x give 3_090703YYYY_x with stundenFileName, and 3_0703YYYY_x without it. A
	 * negative node number leaves out the prefix and its underscore.
	 */
	private String buildFileName(int knotenNr, GregorianCalendar aktCal) {
		StringBuffer outputFileBuffer = new StringBuffer();
		if(knotenNr >= 0) outputFileBuffer.append("" + knotenNr + "_");
		if(stundenFileName) 
			zweiStellenFormat.format(aktCal.get(Calendar.HOUR_OF_DAY), outputFileBuffer, new FieldPosition(0));
		zweiStellenFormat.format(aktCal.get(Calendar.DAY_OF_MONTH), outputFileBuffer, new FieldPosition(0));
		zweiStellenFormat.format(aktCal.get(Calendar.MONTH)+1, outputFileBuffer , new FieldPosition(0));
		outputFileBuffer.append(aktCal.get(Calendar.YEAR) + "_");
		outputFileBuffer.append(fileName);
		
		return outputFileBuffer.toString();		
	}
	
	/**
	 * The previous stream in out is replaced without being closed. anhaengenFlag true appends to
	 * an existing file; false empties it on open.
	 */
	public void openWriteFile(int knotenNr, long time) throws IOException {
		cal.setTimeInMillis(time);
		File file = new File(buildPath(cal, true), buildFileName(knotenNr, cal));
		FileOutputStream fout = new FileOutputStream(file, anhaengenFlag);
		out = new DataOutputStream(fout);	
	}
	
	/**
	 * knotenNr is not used; the bytes go to the stream from the last openWriteFile.
	 * DataOutputStream.writeBytes keeps only the low eight bits of each char.
	 */
	public void writeBytes(int knotenNr, String s) throws IOException {
		out.writeBytes(s);
	}

	
	public void writeFile(int knotenNr, long time, String s) throws IOException {
		openWriteFile(knotenNr, time);
		try {
			out.writeBytes(s);
		}
		finally {
			out.close();
		}
	}
	
	public void closeWriteFile() {
		try {
			out.close();
		} catch (IOException e) {
			System.out.println("IOException beim Schlie\u00c3\u0178en des OutputFiles "+out);
		}
	}
	
	/**
	 * Collects bytes one at a time until EOFException, then turns them into a String with the
	 * platform default charset. An empty file gives an empty string, and any other IOException
	 * propagates to the caller.
	 */
	private String readString(DataInputStream in) throws IOException {
		ArrayList buffer = new ArrayList();
		try {
			while(true) buffer.add(new Byte(in.readByte()));					
		}
		catch (EOFException ex) {
			int len = buffer.size();
			byte[] b = new byte[len];
			for(int i=0; i<len; i++) b[i] = ((Byte)buffer.get(i)).byteValue();
			return new String(b,0,len);
		}
	}
	
	
	/**
	 * Lese Dateiinhalt
	 * @param time 
	 */
	public void load(Nachforderungen fordTab, long time) {
		// Looks only for the file without a node prefix and never creates directories. A missing
		// file throws FileNotFoundException, which the outer catch logs.
		cal.setTimeInMillis(time);
		DataInputStream in;
		try {
			File file = new File(buildPath(cal, false), buildFileName(-1, cal));
			in = new DataInputStream(new FileInputStream(file));
			if(in == null) {
				System.out.println("in ist null - return "); 
				return;
			}
			try {
				String s = readString(in);
				System.out.println("fuelle HashMap aus "+file+" mit "+s);
				fordTab.fillHashMap(s);
				in.close();
			}
			catch(IOException e) {
				// A read error closes the stream and is logged, and the table is left unfilled.
				in.close();
				System.out.println("Fehler beim Lesen der Datei!");
			}
		}
		catch (IOException fnf) {
			System.out.println("Datei zum Lesen nicht gefunden!");
		}			
	}

}
