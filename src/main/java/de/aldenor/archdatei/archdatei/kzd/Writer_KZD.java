package de.aldenor.archdatei.archdatei.kzd;

import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.archdatei.archdatei.TLSKeyMap;
import de.aldenor.archdatei.archdatei.TimeStampSet;
import de.aldenor.dav.daf.main.ClientReceiverInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Schreibt Kurzzeitdaten in Dateien. Die TimeStampSet verhindert, dass ein Datensatz mit gleichem
 * Zeitstempel und Objekt mehrfach geschrieben wird.
 */
public class Writer_KZD implements ClientReceiverInterface {
	/** Zuordnungsinformation zwischen Objekten und deren IDs */
	private Konfiguration konfiguration;

	/** Zentrale Datenablage */
	private ArchivFile archivFile;

	/** Container fuer de-Stoerungen */
	private DeFehlerHandler deFehlerHandler;

	/** Determiniert, ob ein bestimmter Datensatz schon geschrieben wurde */
	private TimeStampSet timeStampSet = new TimeStampSet();

	/**
	 * Beim Schreiben muss geprueft werden, ob der Datensatz sich auf einen anderen DE-Kanal bezieht
	 * als der letzte geschriebene oder ob er einen neuen Zeitstempel besitzt
	 */
	private int letzteKnotenNr;

	/** Zeitstempel des letzten Datensatzes */
	private long letzterTimeStamp;

	/**
	 * Konstruiert einen Schreiber, welcher alle Verkehrsdaten eines Knotens in einer Datei
	 * persistiert.
	 */
	public Writer_KZD(ArchivFile archivFile, DeFehlerHandler deFehlerHandler,
			Konfiguration konfiguration) {
		// All three collaborators are used on every update, so none of them may be null.
		this.archivFile = archivFile;
		this.deFehlerHandler = deFehlerHandler;
		this.konfiguration = konfiguration;
	}

	/**
	 * Wird vom Client Davs aufgerufen, wenn neue Daten eintreffen
	 */
	public void update(ResultData[] results) {
		try {
			// Iteration ueber alle uebergebenen Ergebnisse
			for (int i = 0; i < results.length; i++) {

				ResultData result = results[i];
				// Daten-Verzeichnis, System-Objekt
				SystemObject object = result.getObject();

				StringBuffer buffer = new StringBuffer();
				buffer.append("=========================================================\n");
				buffer.append(" Fuer Objekt:         " + object.getName() + "\n");
				buffer.append("---------------------------------------------------------\n");

				DataDescription dataDescription = result.getDataDescription();
				AttributeGroup attributeGroup = dataDescription.getAttributeGroup();
				buffer.append(" Attributgruppe:      " + attributeGroup.getName() + "\n");
				Aspect aspect = dataDescription.getAspect();
				buffer.append(" Aspekt:              " + aspect.getName() + "\n");
				short simulationVariant = dataDescription.getSimulationVariant();
				buffer.append(" Simulationsvariante: " + simulationVariant + "\n");
				buffer.append(" Zeitstempel:         " + new Date(result.getDataTime()) + "\n");
				if (!result.isSourceAvailable()) // Ist die Quelle vorhanden?
				{
					buffer.append("    Quelle nicht vorhanden");
					// A missing source or missing data goes only to the error handler; nothing is
					// written to the archive file for it.
					deFehlerHandler.writeError(result);
				} else if (!result.hasData()) // Wurden Daten uebertragen?
				{
					buffer.append("    Daten nicht verf\u00ef\u00bf\u00bdgbar");
					deFehlerHandler.writeError(result);
				} else {
					if (result.isDelayedData()) {
						buffer.append("  Nachgelieferte Daten:");
					} else {
						buffer.append("  Online Daten:");
					}

					try {
						// The key is the data time plus the object's pid, so a delayed copy of a
						// record already written is skipped. A key is added only once its record
						// is written, never removed. An error ends this result only.
						String key = createKey(result);
						if (!timeStampSet.contains(key)) {
							writeVerkehrsDaten(result);
							timeStampSet.add(key);
						}
					} catch (Exception e) {
						System.out.println("Fehler beim Schreiben des Datensatzes: " + e.getMessage());
						e.printStackTrace();
					}
				}
				// The diagnostic text is printed for every result, whatever branch was taken.
				System.out.println(buffer.toString());
			} // von for
		} // try
		catch (Exception e) {
			System.out.println("Fehler beim Lesen des Ergebnisses: " + e.getMessage()
					+ e.getStackTrace());
			e.printStackTrace();
		}
	}

	/**
	 * Erzeugt einen Schluessel ueber den ein Eintrag in der TimeStampSet eindeutig identifizieren
	 * lassen sollte
	 */
	private String createKey(ResultData result) {
		SystemObject object = result.getObject();
		return Long.toString(result.getDataTime()) + "," + object.getPid();
	}

	void writeVerkehrsDaten(ResultData result) throws IOException {
		SystemObject object = result.getObject();
		try {
			int knotenNr = konfiguration.getKnotenNr(object);

			// A new block starts whenever the node number or the data time differs from the
			// previous record. It asks for a file change, writes a header with channel 255 and a
			// type-48 time record, then remembers node and time. Both fields start at 0, so the
			// first record opens a block unless its node and time are both 0.
			if (letzteKnotenNr != knotenNr || letzterTimeStamp != result.getDataTime()) {
				archivFile.requestFileChange();
				writeHeader(knotenNr, (short) 255);
				writeTyp48(result);
				letzteKnotenNr = knotenNr;
				letzterTimeStamp = result.getDataTime();
			}
			// Every record then gets its own header with its DE channel. For a disturbed DE it is
			// followed by empty fields, otherwise by the values.
			writeHeader(knotenNr, konfiguration.getDeKanal(object));
			if (deFehlerHandler.istDeGestoert(object.getPid())) {
				writeFehler();
			} else {
				writeDaten(result);
			}
		} catch (TLSKeyMap.ObjectNotFoundException e) {
			System.out.println("Fehler: TLSKey zu Objekt " + object + " nicht gefunden!");
		}
	}

	// Schreibt einen Header mit den angegeben Daten
	void writeHeader(int knotenNr, short deKanal) throws IOException {
		// Each field is written as a decimal integer followed by ';'. The fields are the node, 1,
		// 132 (0x84), 0 and the channel.
		writeInteger(knotenNr);
		writeInteger(0x1);
		writeInteger(0x84);
		writeInteger(0x00);
		writeInteger(deKanal);
	}

	/**
	 * Schreibt den Datensatz vom Typ 48 mit Zeitangabe und Taktintervall
	 */
	void writeTyp48(ResultData result) throws IOException {
		writeInteger(48);

		long timeStamp = result.getDataTime();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeStamp);

		int stunde = calendar.get(Calendar.HOUR_OF_DAY);
		int msOffset = calendar.get(Calendar.DST_OFFSET);

		// Sommerzeit wird im Stundenwert mit 128 codiert
		int codiertStunde = (128 * msOffset) / (3600 * 1000) + stunde;
		writeInteger(codiertStunde);
		writeInteger(calendar.get(Calendar.MINUTE));
		// Sekunden auf Vielfache von 15 abgerundet
		writeInteger(calendar.get(Calendar.SECOND) / 15 * 15);
		writeInteger(1);
		// Taktintervallgroesse in Einheiten von 15 Sekunden
		writeInteger(result.getData().getTimeValue("T").getSeconds() / 15);
		writeString("\n");
	}

	/**
	 * Rundet Sekunden 0..59 auf Vielfache von 15; Werte ab der Mitte des letzten Intervalls
	 * ergeben 0.
	 *
	 * @param sekunden
	 *            zu rundende Sekunden, 0..59
	 * @return 0, 15, 30 oder 45; -1 bei Fehler
	 */
	public int runden(long sekunden) {
		// An out-of-range value is only reported and the calculation goes on. Negative values give
		// 0, and values above 67 give -1.
		if (sekunden < 0 || 59 < sekunden) {
			System.out.println("Fehler: Nur Sekundenwerte an Methode runden \u00ef\u00bf\u00bdbergeben");
		}

		int intervall = 15;
		// haelfte is 7, so 0..7 gives 0, 8..22 gives 15, 23..37 gives 30, 38..52 gives 45 and
		// 53..67 gives 0.
		int haelfte = (intervall - 1) / 2;

		for (int k = 0; k < 5; k++) {
			if (sekunden <= intervall * k + haelfte) {
				if (k == 4) {
					return 0;
				} else {
					return k * intervall;
				}
			}
		}
		System.out.println("Fehler: Dieser Punkt wird nicht erreicht");
		return -1;
	}

	/**
	 * Schreibt die Verkehrsdaten attributweise; fehlt ein Attribut, wird ein Ersatzwert
	 * geschrieben
	 */
	void writeDaten(ResultData result) throws IOException {
		// Record type 52 is followed by exactly eight fields in a fixed order. A missing attribute
		// writes 0 or 255 in its place, so the column count never changes. Only tNetto is read
		// unscaled.
		writeInteger(52);
		Data daten = result.getData();
		try {
			writeAttribut(daten, "qKfz", true);
		} catch (IllegalStateException e) {
			writeInteger(0);
		}
		try {
			writeAttribut(daten, "qLkw\u00c4", true);
		} catch (IllegalStateException e) {
			writeInteger(0);
		}
		try {
			writeAttribut(daten, "vPkw\u00c4", true);
		} catch (IllegalStateException e) {
			writeInteger(255);
		}
		try {
			writeAttribut(daten, "vLkw\u00c4", true);
		} catch (IllegalStateException e) {
			writeInteger(255);
		}
		try {
			writeAttribut(daten, "tNetto", false);
		} catch (IllegalStateException e) {
			writeInteger(255);
		}
		try {
			writeAttribut(daten, "b", true);
		} catch (IllegalStateException e) {
			writeInteger(0);
		}
		try {
			writeAttribut(daten, "sKfz", true);
		} catch (IllegalStateException e) {
			writeInteger(255);
		}
		try {
			writeAttribut(daten, "vKfz", true);
		} catch (IllegalStateException e) {
			writeInteger(255);
		}
		writeString("\n");
	}

	void writeFehler() throws IOException {
		// A disturbed DE also writes eight fields, all empty, so its line has the same columns as
		// writeDaten.
		writeInteger(52);
		writeString(";;;;;;;;\n");
	}

	void writeAttribut(Data data, String attributName, boolean skaliert) throws IOException,
			IllegalStateException {
		Data.NumberValue numberValue;
		if (skaliert == true) {
			numberValue = data.getScaledValue(attributName);
		} else {
			numberValue = data.getUnscaledValue(attributName);
		}

		// The value is truncated to int before it is written.
		writeInteger(numberValue.intValue());

	}

	// Schreibt eine Integergroesse
	void writeInteger(long wert) throws IOException {
		archivFile.writeBytes(String.valueOf(wert) + ";");
	}

	// Schreibt die Bytes ohne weitere Bearbeitung
	void writeString(String text) throws IOException {
		archivFile.writeBytes(text);
	}

}
