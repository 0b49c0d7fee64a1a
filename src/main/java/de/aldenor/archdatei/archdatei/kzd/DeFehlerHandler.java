/*
 * Receives DE error-status telegrams, keeps the latest status per object pid and hands each status
 * to the inherited writeMessage of ErrorWriter. update walks every delivered result and passes
 * only those with an available source and data to verarbeiteDaten. verarbeiteDaten decodes
 * DEFehlerStatus into a TLSDEFehlerStatus, stores it and writes it. istDeGestoert answers from
 * that map, while writeError writes a DE fault message without touching the map.
 */
package de.aldenor.archdatei.archdatei.kzd;

import de.aldenor.archdatei.archdatei.ErrorWriter;
import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.dav.daf.main.ClientReceiverInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class DeFehlerHandler extends ErrorWriter implements ClientReceiverInterface {

	private Konfiguration konfiguration;
	
	/**
	 * Maps each pid to the last TLSDEFehlerStatus received; entries are replaced but never
	 * removed.
	 */
	private HashMap deFehlerMap = new HashMap();
		
	
	public DeFehlerHandler(Konfiguration konfiguration, File errorDir) {
		super(errorDir, konfiguration);
		this.konfiguration = konfiguration;
	}
		
	public void update(ResultData[] results) {
		// The catch surrounds the whole loop, so an exception in one result skips the rest of that
		// array.
		try {			
			for(int i = 0; i < results.length; ++i) {

				ResultData result = results[i];

				SystemObject object = result.getObject();

				StringBuffer text = new StringBuffer();
				text.append("=========================================================\n");
				text.append(" Fuer Objekt:         " + object.getName() + "\n");
				text.append("---------------------------------------------------------\n");


				DataDescription datenbeschreibung = result.getDataDescription();

				AttributeGroup attributgruppe = datenbeschreibung.getAttributeGroup();
				text.append(" Attributgruppe:      " + attributgruppe.getName() + "\n");

				Aspect aspekt = datenbeschreibung.getAspect();
				text.append(" Aspekt:              " + aspekt.getName() + "\n");

				short simulationsVariante = datenbeschreibung.getSimulationVariant();
				text.append(" Simulationsvariante: " + simulationsVariante + "\n");

				long zeitstempel = result.getDataTime();
				text.append(" Zeitstempel:         " + new Date(zeitstempel) + "\n");


				// Results without a source or without data are skipped, and the map keeps the
				// previous status for that pid.
				if(!result.isSourceAvailable()) {
					text.append("    Quelle nicht vorhanden");
				}
				else if(!result.hasData()) {
					text.append("    Daten nicht verf\u00ef\u00bf\u00bdgbar");
				}
				else {
					if(result.isDelayedData()) {
						text.append("  Nachgelieferte Daten:");
					}
					else {
						text.append("  Online Daten:");
					}


					result.getData();

					verarbeiteDaten(result);

				}



			}

		}
		catch(Exception e) {
			System.out.println("Fehler beim Lesen des Ergebnisses: " + e.getMessage() + e.getStackTrace());
			e.printStackTrace();
		}
	}
	
	private void verarbeiteDaten(ResultData result) {
		
		final Data daten = result.getData();
		final String pid = result.getObject().getPid();
			
		TLSDEFehlerStatus deFehler;
		// If the value cannot be read, the IllegalStateException path stores UNBEKANNT; a number
		// outside 0 to 3 also becomes UNBEKANNT through the constructor.
		try {
			final Data.NumberValue deFehlerStatus = daten.getUnscaledValue("DEFehlerStatus");
			deFehler = new TLSDEFehlerStatus(deFehlerStatus.intValue());
		}
		catch(IllegalStateException e) {
			deFehler = new TLSDEFehlerStatus();
		}
		deFehlerMap.put(pid, deFehler);
		
		writeMessage("KZD", System.currentTimeMillis(), result.getDataTime(), result.getObject(), deFehler);
		
		print(pid, deFehler);
	}
	
	/**
	 * Writes a StoerDe message with the result's data time; because the map is not updated,
	 * istDeGestoert does not see this status.
	 */
	public void writeError(ResultData result) {
		final String pid = result.getObject().getPid();
		
		TLSDEFehlerStatus deFehler = new TLSDEFehlerStatus(TLSDEFehlerStatus.StoerDe);
		
		writeMessage("KZD", System.currentTimeMillis(), result.getDataTime(), result.getObject(), deFehler);
		
		print(pid, deFehler);
	}
	
	private void print(String pid, TLSDEFehlerStatus deFehler) {
		System.out.println("TLSDEFehlerStatus: pid " + pid + " " + deFehler);
	}

	/**
	 * A pid never seen counts as undisturbed. Any stored status other than ok, including
	 * UNBEKANNT, counts as disturbed; for example, code 3 gives true and code 0 gives false.
	 */
	public boolean istDeGestoert(String pid) {
		
		TLSDEFehlerStatus status = (TLSDEFehlerStatus)deFehlerMap.get(pid);
		if(status == null) {
			return false;
		}
		return(!status.isok());
	}
}
