// Stand-in for the data generator (stubs/): connects, subscribes as sender and sends every -zyklus
// (e.g. 1s, or milliseconds) one telegram per object of -objekte for -daten=atg:asp, each attribute
// set to a generated number (time attributes: the cycle length), printed for -ausgabe=daten.
package de.aldenor.pat.datgen.generator.main;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.ClientSenderInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer ticks start at once and then repeat every periode milliseconds, so -zyklus=2s gives 2000.
 * All objects of one tick share the same data time. A failed send is printed and the loop goes on
 * to the next object. A failure during setup is printed and ends main before any timer starts.
 */
public class DataGenerator {

	public static void main(String[] args) {
		ArgumentList argumente = new ArgumentList(args);
		String zyklus = argumente.fetchArgument("-zyklus=60s").asString();
		long periode = zyklus.endsWith("s") ? Long.parseLong(zyklus.replace("s", "")) * 1000 : Long.parseLong(zyklus);
		boolean ausgabe = argumente.fetchArgument("-ausgabe=keine").asString().equals("daten");
		String[] atgAsp = argumente.fetchArgument("-daten=").asString().split(":");
		try {
			ClientDavConnection verbindung = new ClientDavConnection(new ClientDavParameters(argumente));
			verbindung.connect();
			verbindung.login();
			DataModel dataModel = verbindung.getDataModel();
			List<SystemObject> objekte = new ArrayList<>();
			for (String pid : argumente.fetchArgument("-objekte=").asString().split(",")) {
				objekte.add(dataModel.getObject(pid));
			}
			AttributeGroup atg = dataModel.getAttributeGroup(atgAsp[0]);
			DataDescription beschreibung = new DataDescription(atg, dataModel.getAspect(atgAsp[1]));
			verbindung.subscribeSender(new ClientSenderInterface() {}, objekte, beschreibung, SenderRole.sender());
			Random zufall = new Random();
			new Timer("Datengenerator").scheduleAtFixedRate(new TimerTask() {
				public void run() {
					long jetzt = System.currentTimeMillis();
					for (SystemObject objekt : objekte) {
						Data daten = verbindung.createData(atg);
						for (String attribut : atg.getAttributeNames()) {
							if (atg.isTimeAttribute(attribut)) {
								daten.getItem(attribut).asTimeValue().setMillis(periode);
							}
							else {
								daten.getItem(attribut).asScaledValue().set(zufall.nextInt(100));
							}
						}
						try {
							verbindung.sendData(new ResultData(objekt, beschreibung, jetzt, daten));
							if (ausgabe) {
								System.out.println("Gesendet: " + objekt.getPid() + " " + daten);
							}
						}
						catch (Exception e) {
							System.out.println("Senden fehlgeschlagen: " + e);
						}
					}
				}
			}, 0, periode);
		}
		catch (Exception e) {
			System.out.println("Datengenerator: " + e);
		}
	}
}
