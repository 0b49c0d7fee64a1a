/*
 * Entry point of the archiving process. main reads the command-line options into static fields and
 * then constructs Archivierung. The constructor builds the shared Konfiguration, the DE error
 * handler and the archive writer around an ArchivFile, connects and logs in, and subscribes each
 * listed Unterzentrale. Result messages are delivered to Writer_KZD and DE error-status telegrams
 * to DeFehlerHandler through the connection's receiver callbacks, while main only sleeps.
 * werteAufrufParameterAus must fill the static fields before the constructor runs, because the
 * constructor reads outputDir, errorDir and the interval settings from them.
 */
package de.aldenor.archdatei.archdatei.kzd;

import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.DataNotSubscribedException;
import de.aldenor.dav.daf.main.ReceiveOptions;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationException;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;
import de.aldenor.sys.funclib.debug.Debug;

import java.io.File;
import java.util.ArrayList;

public class Archivierung {
	private static Debug _debug = null;
	
	private static File outputDir;
	
	private static File errorDir;
	
	private static String unterZentralen;

	/**
	 * Seconds between file switches, read with the bounds 1 and 3600.
	 */
	private static int dateiIntervall;
		
	private static byte aufbauDateiName;

	private static byte aufbauOrdnerName;
	
	private ClientDavConnection connection;
	private DataModel dataModel;
	
	private Konfiguration konfiguration;
	
	private DeFehlerHandler deFehlerHandler;
	
	private Writer_KZD archivWriter;
	
	public Archivierung(ClientDavParameters conparams, String lcUnterZentralen) throws Exception {
		// The list is split on commas without trimming, so "uz.A, uz.B" keeps the leading space in
		// the second entry.
		String[] unterZentralenStr = lcUnterZentralen.split(",");
		ArrayList listUnterZentralen = new ArrayList();
		
		for(int unterZentralenindex=0; unterZentralenindex < unterZentralenStr.length; unterZentralenindex++) {
			listUnterZentralen.add(unterZentralenStr[unterZentralenindex]);		
		}
		
		konfiguration = new Konfiguration(conparams, listUnterZentralen);
		
		deFehlerHandler = new DeFehlerHandler(konfiguration, errorDir);
		
		// The ArchivFile's timer starts here, so file opening begins before the connection is
		// made.
		archivWriter = new Writer_KZD(new ArchivFile(outputDir, dateiIntervall, aufbauDateiName, aufbauOrdnerName), deFehlerHandler, konfiguration);
		
		connection = new ClientDavConnection(conparams);
		connection.connect();
		connection.login();
		
		dataModel = connection.getDataModel();
		
		// Each Unterzentrale gets both subscriptions; the printed name comes from the array, which
		// holds the same entries in the same order as the list.
		for(int j=0; j<listUnterZentralen.size(); j++) {
			System.out.println("Unterzentrale(" + unterZentralenStr[j] + ")");
			subscribeDeFehler((String)listUnterZentralen.get(j));
			subscribeKZD((String)listUnterZentralen.get(j));
		}
	}
	
	private void subscribeKZD(String lcUnterzentrale) throws ConfigurationException, DataNotSubscribedException {
		
		AttributeGroup attributeGroup = dataModel.getAttributeGroup("atg.tlsLveErgebnisMeldungVersion0Bis4");
		Aspect aspect = dataModel.getAspect("asp.tlsAntwort");
		
		DataDescription datenBeschreibung = new DataDescription(attributeGroup, aspect);

		// The same set of typ.deLve objects is used in subscribeDeFehler, so every object delivers
		// both its result messages and its error status.
		ArrayList deLveList = konfiguration.getSetDe(lcUnterzentrale, "typ.deLve", false);
		gibPidsAus(deLveList);
		try {
			connection.subscribeReceiver(archivWriter, deLveList, datenBeschreibung, ReceiveOptions.normal(), ReceiverRole.receiver());
		}
		catch(ConfigurationException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
	
	private void subscribeDeFehler(String lcUnterZentrale) throws ConfigurationException, DataNotSubscribedException {
		AttributeGroup attributeGroup = dataModel.getAttributeGroup("atg.tlsGloDeFehler");
		Aspect aspect = dataModel.getAspect("asp.tlsAntwort");
		DataDescription datenBeschreibung = new DataDescription(attributeGroup, aspect);		
				
		ArrayList deLveList = konfiguration.getSetDe(lcUnterZentrale, "typ.deLve", false);
		try {
			connection.subscribeReceiver(deFehlerHandler, deLveList, datenBeschreibung, ReceiveOptions.normal(), ReceiverRole.receiver());
		}
		catch(ConfigurationException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
		
	public static void main(String[] args) {
		
		ArgumentList argumente = new ArgumentList(args);
		Debug.init("Archivierung", argumente);
		_debug = Debug.getLogger();
		
		try {
			werteAufrufParameterAus(argumente);
			
			// Every exception in this block, including IllegalArgumentException from ArchivFile,
			// lands in the inner handler and exits with status 1; only option errors from
			// werteAufrufParameterAus reach the usage message.
			try {
				ClientDavParameters conparams = new ClientDavParameters(argumente);
				new Archivierung(conparams, unterZentralen);
		    	System.out.println("--- Anmeldungen am Datenverteiler abgeschlossen! ---");
				// The endless sleep keeps main alive while the subscription callbacks and the
				// ArchivFile timer do the work.
				while(true) {
					Thread.sleep(60000);			
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("Fehler: " + e.getMessage());
				System.exit(1);
			}    	
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
			_debug.error("Benutzung: java archivierung_LZD_KZD.Archivierung [outputDir=<Verzeichnis> " +
					"errorDir=<Verzeichnis> unterZentralen=uz.Dambach,uz.Mendig " +
					"neueDateiIntervall=Zeit in Sekunden neuerOrdnerIntervall=Tag/Minute]");
			return;		
		}
	}
	
	/**
	 * The order of assignments matters: liefereAufbauDateiName reads dateiIntervall, which is set
	 * just before it. Missing directories are created, and a failed creation throws
	 * IllegalArgumentException so that main prints the usage.
	 */
	public static void werteAufrufParameterAus(ArgumentList argumente) throws IllegalArgumentException {
		
		outputDir = argumente.fetchArgument("-outputDir=G:/Daten/").asFile();
		if(!outputDir.isDirectory()) {
			if(!outputDir.mkdirs()) {
				throw new IllegalArgumentException("Aufrufparameter 'outputDir' fehlerhaft: Konnte das Verzeichnis " + outputDir + " nicht anlegen!");
			}
		}
		
		errorDir = argumente.fetchArgument("-errorDir=G:/Fehler/").asFile();
		if(!errorDir.isDirectory()) {
			if(!errorDir.mkdirs()) {
				throw new IllegalArgumentException("Aufrufparameter 'errorDir' fehlerhaft: Konnte das Verzeichnis " + errorDir + " nicht anlegen!");
			}
		}
		
		unterZentralen = argumente.fetchArgument("-unterZentralen=uz.Dambach").asString();
		dateiIntervall = argumente.fetchArgument("-neueDateiIntervall=60").intValueBetween(1,3600);
		aufbauOrdnerName = liefereAufbauOrdnerName(argumente.fetchArgument("-neuerOrdnerIntervall=Tag").asString());
		aufbauDateiName= liefereAufbauDateiName();
	}
	
	
	/**
	 * Matching uses equals and is case-sensitive, so "tag" throws.
	 */
	public static byte liefereAufbauOrdnerName(String ordnerFrequenz) throws IllegalArgumentException {
		if(ordnerFrequenz.equals("Tag")) {
			return ArchivFile.ORDNER_FREQUENZ_TAG;
		}
		else if(ordnerFrequenz.equals("Stunde")) {
			return ArchivFile.ORDNER_FREQUENZ_STUNDE;
		}
		else if(ordnerFrequenz.equals("Minute")) {
			return ArchivFile.ORDNER_FREQUENZ_MINUTE;
		}
		else {
			throw new IllegalArgumentException("Fehler: Option 'ordnerIntervall=' kann nur mit den " +
					" Werten 'Tag', 'Stunde' oder 'Minute' verwendet werden!");
		}
	}
	
	/**
	 * Picks the finest name field the interval needs. Hourly names apply only for exactly 3600,
	 * the maximum. 60 to 3599 gives minute names; for example, 90 gives 1. Anything below 60 gives
	 * second names.
	 */
	public static byte liefereAufbauDateiName() throws IllegalArgumentException {
		if(dateiIntervall >= 3600) {
			return ArchivFile.DATEI_FREQUENZ_STUNDE;
		}
		else if(dateiIntervall >= 60) {
			return ArchivFile.DATEI_FREQUENZ_MINUTE;
		}
		else {
			return ArchivFile.DATEI_FREQUENZ_SEKUNDE;
		}
	}
	
	/**
	 * Prints each object's pid on its own line inside the parentheses; every list entry must be a
	 * SystemObject or the cast fails.
	 */
	public void gibPidsAus(ArrayList objekte) {

		System.out.print("Anmeldung für die folgenden DeLve's(");
		for(int i = 0; i < objekte.size(); i++) {
			System.out.println();
			System.out.print(((SystemObject)objekte.get(i)).getPid());
		}
		System.out.println(")");
	}	
}
