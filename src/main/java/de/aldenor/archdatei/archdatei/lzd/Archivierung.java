package de.aldenor.archdatei.archdatei.lzd;

import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.DataNotSubscribedException;
import de.aldenor.dav.daf.main.OneSubscriptionPerSendData;
import de.aldenor.dav.daf.main.ReceiveOptions;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.SenderRole;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationException;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;
import de.aldenor.sys.funclib.debug.Debug;

import java.io.File;
import java.util.ArrayList;

/**
 * The constructor uses connection, konfiguration and dataModel, so main calls initSubscriber
 * before creating an instance.
 */
public class Archivierung extends Subscriber {

	private static Debug debug;

	/** Nachforderungskomponente in den Receiver einklinken */
	private Requester requester;

	/** Listener auf den Datenstrom */
	private Writer archivWriter;

	/** Merkt sich den Zeitstempel der zuletzt empfangenen Daten */
	private LastReceiveFile lastReceiveFile = new LastReceiveFile(Archivierung.lastReceiveFileName);

	/** Verzeichnis, in welches die Archivdateien online geschrieben werden */
	private static File outputDir;

	/** Verzeichnis, in welches die nicht erhaltenen Daten gesammelt werden */
	private static File lostDataDir;

	/** Verzeichnis fuer die Fehlerdateien */
	private static File errorDir;

	/** Datei fuer die Zeitstempel des letzten Empfangs */
	private static File lastReceiveFileName;

	/**
	 * Meldet den Writer als Empfaenger der LZD aller LVE-Kanaele an.
	 */
	private void subscribeLZD() throws ConfigurationException, DataNotSubscribedException {

		// The writer receives result messages from all LVE channels. The delayed receive option
		// makes delayed data arrive as well.
		AttributeGroup atg = dataModel.getAttributeGroup("atg.tlsLveErgebnisMeldungVersion10Bis23");

		Aspect aspAbruf = dataModel.getAspect("asp.tlsAntwort");

		DataDescription dataDesctiptionEmpfang = new DataDescription(atg, aspAbruf);

		// This differs from the sender set in the constructor only in the last argument to
		// getSetDe.
		ArrayList setDe = konfiguration.getSetDe(null, "typ.deLve", false);
		try {
			connection.subscribeReceiver(archivWriter, setDe, dataDesctiptionEmpfang, ReceiveOptions
					.delayed(), ReceiverRole.receiver());
		} catch (ConfigurationException e) {
			e.printStackTrace();
			System.out.println("Fehler: Anmeldung als Empf\u00ef\u00bf\u00bdnger fehlgeschlagen!");
		}
	}

	/**
	 * Meldet den Requester als Sender fuer den Abruf des Pufferinhalts an
	 */
	private void subscribeSender(ArrayList set) throws ConfigurationException {
		AttributeGroup atg = dataModel.getAttributeGroup("atg.tlsLveAbrufPufferInhalt");
		Aspect aspAbruf = dataModel.getAspect("asp.tlsAbruf");
		DataDescription dataDesctiptionAbruf = new DataDescription(atg, aspAbruf);

		try {
			connection.subscribeSender(requester, set, dataDesctiptionAbruf, SenderRole.sender());
		} catch (OneSubscriptionPerSendData obj) {
			obj.printStackTrace();
			System.out.println(obj);
		} catch (ConfigurationException e) {
			e.printStackTrace();
			System.out.println(e);
		}
	}

	/**
	 * The lastReceiveFile field is built from the static lastReceiveFileName when the object is
	 * created, so main must set the static paths first.
	 */
	public Archivierung(ClientDavParameters clientDavParameters, ArrayList konfigurationsBereiche)
			throws Exception {

		// Liest den Zeitstempel des letzten Empfangs. Sonst wird 0 zurueck geliefert.
		long lastReceiveWert = lastReceiveFile.readTimeStamp();
		// lastReceiveWert is 0 when no time stamp could be read. The requester is created before
		// the writer because the writer gets it.
		requester = new Requester(connection, konfiguration, lastReceiveFile, lostDataDir,
				lastReceiveWert);
		archivWriter = new Writer(new OutputFile(Archivierung.outputDir, "LVE_LZ", false, true),
				konfiguration,
				requester, errorDir);

		// Am DaV als Empfaenger anmelden
		subscribeLZD();

		// The sender is subscribed only after this pause.
		Thread.sleep(2000); // 2 s warten bis Anmeldung abgeschlossen

		// Alle Sammelkanaele am DaV anmelden
		ArrayList setDe = konfiguration.getSetDe(null, "typ.deLve", true);

		System.out.println("Anzahl Sammelkan\u00e4le insgesamt: " + setDe.size());

		subscribeSender(setDe);

		// Dem Requester wird die Menge der anzufordernden Daten uebergeben. Darf jedoch erst geschehen, nachdem der Sender beim Datenverteiler angemeldet ist
		requester.notiereKanaeleFuerNachforderung(setDe);

		// The requester is started last, after the sender is subscribed and the channels are
		// noted.
		requester.start();
	}

	public static void main(String args[]) {
		ArgumentList argumentList = new ArgumentList(args);

		Debug.init("Archivierung", argumentList);
		debug = Debug.getLogger();

		try {
			// Kommandozeilenparameter
			Archivierung.outputDir = argumentList
					.fetchArgument("-outputDir=G:/Langzeit/").asFile();
			Archivierung.lostDataDir = argumentList.fetchArgument("-lostDataDir=G:/error/")
					.asFile();
			Archivierung.errorDir = argumentList.fetchArgument("-errorDir=G:/Fehler/").asFile();
			Archivierung.lastReceiveFileName = argumentList.fetchArgument(
					"-lastReceiveFile=G:/last/").asFile();
			// Komma getrennte Liste der Unterzentralen
			String uzNamenZeile = argumentList.fetchArgument("-unterZentralen=uz.Dambach")
					.asString();

			try {
				ClientDavParameters clientDavParameters = new ClientDavParameters(argumentList);
				ArrayList uzListe = extractUZs(uzNamenZeile);

				initSubscriber(clientDavParameters, uzListe);
				new Archivierung(clientDavParameters, uzListe);

				// The main thread waits 60 s and then leaves main.
				Thread.sleep(60000);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Fehler: " + e.getMessage());
				System.exit(1);
			}
		} catch (IllegalArgumentException e) {
			debug
					.error("Benutzung: java archivierung_LZD_KZD.Archivierung [outputDir=<Verzeichnis> unterZentralen=uz.Dambach,uz.Mendig neueDateiIntervall=Zeit in Sekunden neuerOrdnerIntervall=Tag/Minute]");
		}
	}

	private static ArrayList extractUZs(String uzNamenZeile) {
		ArrayList uzListe = new ArrayList();
		// Names are not trimmed, so "a, b" yields "a" and " b".
		String[] uzArray = uzNamenZeile.split(",");
		for (int i = 0; i < uzArray.length; i++) {
			uzListe.add(uzArray[i]);
		}
		return uzListe;
	}

}
