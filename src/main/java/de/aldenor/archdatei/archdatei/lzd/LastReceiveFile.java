package de.aldenor.archdatei.archdatei.lzd;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Datenstruktur fuer den Zeitstempel des letzten empfangenen Datensatzes für Langzeitdaten
 */
public class LastReceiveFile {

	/** Name der Datei, mit deren Hilfe der Zeitpunkt des letzten Empfangs festgehalten werden soll */
	private File fileName;

	private DataOutputStream out;

	private DataInputStream in;

	public LastReceiveFile(File fileName) {
		this.fileName = fileName;

		// Ein evtl. nicht vorhandenes Verzeichnis wird erzeugt
		try {
			// A file without a parent directory makes getParentFile return null. The resulting
			// exception is caught here and printed.
			this.fileName.getParentFile().mkdirs();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}

	}

	/**
	 * Schreibt den Zeitstempel in die Datei
	 */
	public void writeTimeStamp(long timestamp) throws IOException {
		// Each call truncates the file and leaves only the decimal text of the new time stamp,
		// with no line break.
		openWriteFile();
		try {
			writeLong(timestamp);
		} finally {
			closeWriteFile();
		}
	}

	/**
	 * Methode zum Schreiben des Long-Wertes in die Datei
	 *
	 * @param longWert
	 */
	private void writeLong(long longWert) throws IOException {
		// Wandelt einen long-Wert in einen String um
		String stringWert = String.valueOf(longWert);
		// Schreibt den String in die Datei
		out.writeBytes(stringWert);
		System.out.println("schreibe Zeitstempel  " + stringWert + " = "
				+ new Date(longWert).toLocaleString() + " in LastReceiveFile.");
	}

	/**
	 * Methode die eine Datei nach Schreibrechten öffnet
	 */
	private void openWriteFile() throws IOException {
		out = new DataOutputStream(new FileOutputStream(fileName));

	}

	/**
	 * Methode die eine Datei wieder schließt
	 */
	private void closeWriteFile() throws IOException {
		out.close();
	}

	/**
	 * Methode die eine Datei nach Leserechten öffnet
	 */
	private void openReadFile() throws IOException {
		in = new DataInputStream(new FileInputStream(fileName));

	}

	/**
	 * Methode die eine Datei wieder schließt
	 */
	private void closeReadFile() throws IOException {
		in.close();
	}

	/**
	 * The result is 0 when the file is missing, unreadable or not a number. Callers treat 0 as "no
	 * known last receipt".
	 */
	public long readTimeStamp() {
		try {
			openReadFile();
			try {
				long wert = extractTimeStamp();
				closeReadFile();
				System.out.println("lies Zeitstempel aus " + fileName + " LastReceive= "
						+ wert + " = " + new Date(wert).toLocaleString());

				return wert;
			} catch (Exception ex2) {
				closeReadFile();
				return 0;
			}
		} catch (IOException ioEx) {
			return 0;
		}
	}

	/**
	 * Methode zum Extrahieren des long-Wertes aus der Datei
	 */
	private long extractTimeStamp() throws Exception {
		// Twenty bytes hold any long as decimal text, sign included, e.g. -9223372036854775808.
		byte[] pufferGross = new byte[20];
		byte anzahl = 0;
		try {
			for (int i = 0; i < pufferGross.length; i++) {
				pufferGross[i] = in.readByte();
				anzahl++;
			}
		} catch (EOFException exc) {
		}
		String temp = new String(pufferGross, 0, anzahl);
		// An empty file gives an empty string, which throws here and becomes 0 in readTimeStamp.
		return Long.parseLong(temp);
	}
}
