package de.aldenor.archdatei.archdatei.lzd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maps a channel id (String) to a Forderung.
 */
@SuppressWarnings("unchecked")
public class Nachforderungen extends HashMap {

	private boolean fileFlag = false;

	private OutputFile file;

	public Nachforderungen(File outputDir, long lastReceive) {
		file = new OutputFile(outputDir, "Fehler_LZ", true, false);

		// Nur bei bekanntem letzten Empfang wird die Fehlerdatei geladen
		if (lastReceive != 0) {
			file.load(this, lastReceive);
		}

		System.out.println("HashMap: " + this);

	}

	/**
	 * Fuegt der Nachforderungstabelle einen Eintrag hinzu. Ist der Kanal schon vorhanden, wird der
	 * kleinere Zeitstempel behalten.
	 */
	public void fuegeHinzu(String kanalId, long zeit) {

		// Ist Kanal schon in Tabelle eingetragen?
		Object obj = get(kanalId);
		if (obj == null) {
			// Entries added here start unmarked; only entries loaded from the file start marked.
			put(kanalId, new Forderung(zeit, false));
		} else {
			Forderung forderung = (Forderung) obj;
			// The earliest time is kept, e.g. 1000 then 800 gives 800, and a later 1200 leaves
			// 800.
			if (zeit < forderung.getTime()) // Kleineren Zeitstempel nehmen
			{
				forderung.setTime(zeit);
			}
		}
	}

	/**
	 * Markiert den Eintrag zu diesem Kanal zur Abfrage
	 * @param kanalId
	 */
	public void registryDataReceive(String kanalId) {
		// An unknown channel is ignored.
		Forderung forderung = (Forderung) get(kanalId);
		if (forderung != null) {
			forderung.setAbfragenFlag(true);
		}
	}

	/**
	 * Fordert die Daten der markierten Tabelleneintraege beim Requester an und entfernt diese
	 * Eintraege anschliessend.
	 */
	public void fordereFehlende(Requester req) {
		Set set = entrySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Map.Entry kanalForderung = (Map.Entry) iter.next();
			String kanalId = (String) kanalForderung.getKey();
			Forderung forderung = (Forderung) kanalForderung.getValue();

			// Unmarked entries stay in the table for a later run.
			if (forderung.istAbfragenSinnvoll()) {
				req.abrufPufferInhalt(kanalId, forderung.getTime());
			}

		}

		// Loesche Eintraege, bei denen schon die Daten angefordert wurden. Da waehrend der
		// Iteration nicht geloescht werden darf, werden die Keys zuerst gemerkt.
		ArrayList gefundeneKeys = new ArrayList();

		set = entrySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Map.Entry kanalForderung = (Map.Entry) iter.next();
			String kanalId = (String) kanalForderung.getKey();
			Forderung forderung = (Forderung) kanalForderung.getValue();
			if (forderung.istAbfragenSinnvoll()) {
				gefundeneKeys.add(kanalId);
			}
		}

		for (int index = 0; index < gefundeneKeys.size(); index++) {
			remove(gefundeneKeys.get(index));
		}

	}

	/**
	 * speichert bis zu diesem Zeitpunkt noch nicht empfangene Kanaele unter liefereBis ab
	 */
	public void save(final long liefereBis) throws IOException {
		// Each line is "kanalId;time;", the format fillHashMap reads back.
		StringBuffer buffer = new StringBuffer();
		Set set = entrySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Map.Entry kanalForderung = (Map.Entry) iter.next();
			buffer.append(((String) kanalForderung.getKey()) + ";");
			Forderung forderung = (Forderung) kanalForderung.getValue();
			long time = forderung.getTime();
			buffer.append(Long.toString(time) + ";\n");
		}

		file.writeFile(-1, liefereBis, buffer.toString());
	}

	public void writeFile(String buffer) {
		File file;
		if (fileFlag) {
			file = new File("B.txt");
			fileFlag = false;
		} else {
			file = new File("A.txt");
			fileFlag = true;
		}

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file, false);
			DataOutputStream out = new DataOutputStream(fileOutputStream);
			try {
				out.writeBytes(buffer);
			} finally {
				out.close();
			}
		} catch (IOException ex2) {
			System.out.println(ex2.getMessage());
			ex2.printStackTrace();
		}

	}

	/**
	 * Liest ein Nachforderungs-File ein und fuegt die Daten in die HashMap
	 */
	public void fillHashMap(String buffer) {
		String[] lines = buffer.split("\n");
		// Reading stops at the first empty line.
		for (int index = 0; (index < lines.length) && (lines[index] != null)
				&& (lines[index].length() != 0); index++) {
			// Jede Zeile muss mit ';' enden
			if (lines[index].lastIndexOf(';') != (lines[index].length() - 1)) {
				System.out.println("Fehlerhaftes Datenformat gelesen!");
				break;
			}
			// Teilt jede Zeile in Kanal und Zeitstempel auf
			String[] datensatz = lines[index].split(";", 3);

			if ((datensatz.length > 1) && (datensatz[0] != null) && (datensatz[1] != null)) {
				// String datensatz[0] ist gleichzeitig der Key
				Forderung forderung = new Forderung(Long.parseLong(datensatz[1]), true);
				// Unlike fuegeHinzu, put replaces an existing entry for the same channel.
				put(datensatz[0], forderung);
			} else {
				System.out.println("Fehler in der Fehlerdatei!");
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator iter = entrySet().iterator();

		buffer.append("Nachforderungen[\n");

		while (iter.hasNext()) {
			Map.Entry kanalForderung = (Map.Entry) iter.next();
			buffer.append(((String) kanalForderung.getKey()));
			Forderung forderung = (Forderung) kanalForderung.getValue();
			long time = forderung.getTime();
			buffer.append(" " + new Date(time).toLocaleString());

			buffer.append("\n");
		}

		buffer.append("]");
		return buffer.toString();

	}

	/** Datenstruktur zum Speichern der Forderungsmenge und entsprechender Zeitstempel */
	private class Forderung {

		/**
		 * Um welchen Zeitstempel bei der Nachforderung der Daten die Anfrage beim Requester
		 * gestartet werden muss
		 */
		private long time;

		/**
		 * Ob die Daten dieses Eintrags beim Requester abgefragt und der Eintrag danach aus der
		 * Tabelle entfernt werden soll
		 */
		private boolean abfragen;

		/**
		 * siehe Attribute time und abfragen.
		 */
		public Forderung(long time, boolean abfragen) {
			this.time = time;
			this.abfragen = abfragen;
		}

		public void setAbfragenFlag(boolean abfragen) {
			this.abfragen = abfragen;
		}

		public boolean istAbfragenSinnvoll() {
			return abfragen;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public long getTime() {
			return time;
		}
	}
}
