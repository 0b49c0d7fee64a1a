/*
 * Collects the DE objects of type typ.deLve for each listed subcenter through Konfiguration and
 * builds an argument list naming the first five of them. It then passes that list to
 * DataGenerator.main, which sends data for those objects. A failure while reading the
 * configuration prints the error and ends the process with status 1.
 */
package de.aldenor.archdatei.archdatei.test;

import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.pat.datgen.generator.main.DataGenerator;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;
import de.aldenor.sys.funclib.debug.Debug;

import java.util.ArrayList;

/**
 * Startet den Datengenerator für die ersten fünf DE-Objekte vom Typ typ.deLve der angegebenen Unterzentralen.
 */
public class GeneratorKZD {

	/**
	 * Standardausgabe für Debug-Informationen
	 */
	private static Debug _debug;

	/**
	 * Hauptmethode
	 * @param args Kommandozeilenargumente
	 */
	public static void main(String[] args) {
		ArgumentList argumentList = new ArgumentList(args);
		Debug.init("TestArchivierung",argumentList);
		_debug = Debug.getLogger();
		// The default list applies when -unterZentralen is absent; each comma-separated entry is
		// used as a subcenter name.
		String[] unterZentralen = argumentList.fetchArgument("-unterZentralen=uz.Montabaur,uz.Leverkusen,uz.Koeln,uz.Mendig,uz.Weilerswist,uz.Titz,uz.Dueren").asString().split(",");
		ArrayList<String> subCenters = new ArrayList<String>();

		for( int i = 0; i < unterZentralen.length; i++ ) {
			subCenters.add(unterZentralen[i]);
		}
		ArrayList kZDeObjects = new ArrayList();
		try {
			ClientDavParameters parameters = new ClientDavParameters(argumentList);
			Konfiguration konfiguration = new Konfiguration(parameters, subCenters);
			for( int i = 0; i < subCenters.size(); i++ ) {
				// Objects are appended in subcenter order, so all five picked below may come from
				// the first subcenter.
				kZDeObjects.addAll(konfiguration.getSetDe( subCenters.get(i), "typ.deLve", false));
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("Fehler: " + ex.getMessage());
			System.exit(1);

			return;
		}

		StringBuffer pidList = new StringBuffer();
		pidList.append("-objekte=");
		// At least five objects must exist, otherwise get throws an IndexOutOfBoundsException;
		// pids a to e give "-objekte=a,b,c,d,e".
		for( int i = 0; i < 5; i++ ) {
			if( i != 0 ) {
				pidList.append(",");
			}
			pidList.append(((ConfigurationObject)kZDeObjects.get(i)).getPid());
		}
		System.out.println("List der de's[" + pidList + "]");
		// The generator runs as sender with a one-second cycle and zero spread.
		String[] newArgs = new String[9];
		newArgs[0] = "-zyklus=1s";
		newArgs[1] = "-rolle=sender";
		newArgs[2] = "-ausgabe=daten";
		newArgs[3] = "-spreizung=0";
		newArgs[4] = pidList.toString();
		newArgs[5] = "-daten=atg.tlsLveErgebnisMeldungVersion0Bis4:asp.tlsAntwort";
		newArgs[6] = "-datenverteiler=localhost:8083";
		newArgs[7] = "-benutzer=Tester";
		newArgs[8] = "-authentifizierung=passwd";
		DataGenerator.main(newArgs);
	}

}
