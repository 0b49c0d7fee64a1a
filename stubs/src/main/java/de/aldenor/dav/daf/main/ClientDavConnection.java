// Stand-in for the library's ClientDavConnection (stubs/): a line-based TCP client of the stand-in
// data distributor (de.aldenor.dav.standin.Datenverteiler). At login it receives the configuration;
// then every telegram the distributor relays is handed to the receivers whose subscription holds its
// object, attribute group and aspect (all matched by pid). Telegram:
//   <pid> <atg>:<asp> [zeit=<ms>|zeit=<yyyy-MM-ddTHH:mm:ss>] [nachgeliefert] [keineDaten] [keineQuelle] [<Attribut>=<Wert>] ...
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationException;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientDavConnection {

	private final ClientDavParameters parameter;
	private BufferedReader ein;
	private PrintWriter aus;
	private DataModel dataModel;
	private final List<Anmeldung> empfaenger = new CopyOnWriteArrayList<>();
	private final List<Anmeldung> sender = new CopyOnWriteArrayList<>();

	public ClientDavConnection(ClientDavParameters parameter) {
		this.parameter = parameter;
	}

	public void connect() throws IOException {
		Socket socket = new Socket(parameter.host, parameter.port);
		ein = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		aus = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
	}

	/**
	 * Die Anmeldung wird nicht nachgebaut: kein Passwort wird geprueft. Der Datenverteiler antwortet
	 * mit der Konfiguration, beendet von einer Zeile ".".
	 */
	public void login() throws IOException {
		aus.println("login " + parameter.benutzer);
		List<String> zeilen = new ArrayList<>();
		for (String zeile = ein.readLine(); zeile != null && !zeile.equals("."); zeile = ein.readLine()) {
			zeilen.add(zeile);
		}
		dataModel = new DataModel(zeilen);
		Thread empfang = new Thread(this::empfange, "Empfang " + parameter.benutzer);
		empfang.setDaemon(true);
		empfang.start();
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	public void subscribeReceiver(ClientReceiverInterface receiver, Collection<SystemObject> objects, DataDescription dataDescription,
			ReceiveOptions options, ReceiverRole role) throws ConfigurationException {
		// Only the delayed-data choice of the options is kept and the role is ignored, unlike the
		// library, where a drain role behaves differently from a receiver.
		empfaenger.add(new Anmeldung(receiver, objects, dataDescription, options.nachgelieferte));
	}

	public void subscribeSender(ClientSenderInterface sender, Collection<SystemObject> objects, DataDescription dataDescription,
			SenderRole role) throws OneSubscriptionPerSendData, ConfigurationException {
		this.sender.add(new Anmeldung(sender, objects, dataDescription, false));
	}

	public Data createData(AttributeGroup attributeGroup) {
		// The attribute group is ignored and an empty map is returned that accepts any attribute
		// name, unlike the library, which builds data shaped by the attribute group.
		return new Data(dataModel, new LinkedHashMap<>());
	}

	/**
	 * DataNotSubscribedException, wenn fuer Objekt und Datenbeschreibung kein Sender angemeldet ist.
	 */
	public void sendData(ResultData result) throws DataNotSubscribedException, SendSubscriptionNotConfirmed, ConfigurationException {
		String pid = result.getObject().getPid();
		if (finde(sender, pid, result.getDataDescription().toString()).isEmpty()) {
			throw new DataNotSubscribedException("Keine Senderanmeldung fuer " + pid + " " + result.getDataDescription());
		}
		StringBuilder telegramm = new StringBuilder(pid + " " + result.getDataDescription() + " zeit=" + result.getDataTime());
		if (result.isDelayedData()) {
			telegramm.append(" nachgeliefert");
		}
		if (!result.isSourceAvailable()) {
			telegramm.append(" keineQuelle");
		}
		else if (!result.hasData()) {
			telegramm.append(" keineDaten");
		}
		else {
			for (Map.Entry<String, String> wert : result.getData().werte.entrySet()) {
				telegramm.append(" " + wert.getKey() + "=" + wert.getValue());
			}
		}
		aus.println(telegramm);
	}

	private void empfange() {
		try {
			for (String zeile = ein.readLine(); zeile != null; zeile = ein.readLine()) {
				try {
					verteile(zeile.trim().split("\\s+"));
				}
				catch (RuntimeException e) {
					System.out.println("Telegramm nicht lesbar: " + zeile + " (" + e + ")");
				}
			}
		}
		catch (IOException e) {
			System.out.println("Verbindung zum Datenverteiler beendet: " + e.getMessage());
		}
	}

	private void verteile(String[] telegramm) {
		List<Anmeldung> passende = finde(empfaenger, telegramm[0], telegramm[1]);
		if (passende.isEmpty()) {
			return;
		}
		String[] atgAsp = telegramm[1].split(":");
		DataDescription beschreibung = new DataDescription(dataModel.getAttributeGroup(atgAsp[0]), dataModel.getAspect(atgAsp[1]));
		long zeit = System.currentTimeMillis();
		Set<String> merkmale = new HashSet<>();
		Data daten = createData(beschreibung.getAttributeGroup());
		for (int i = 2; i < telegramm.length; i++) {
			String[] nameWert = telegramm[i].split("=", 2);
			if (nameWert.length == 1) {
				merkmale.add(nameWert[0]);
			}
			else if (!nameWert[0].equals("zeit")) {
				daten.werte.put(nameWert[0], nameWert[1]);
			}
			else if (nameWert[1].contains("T")) {
				zeit = LocalDateTime.parse(nameWert[1]).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			}
			else {
				zeit = Long.parseLong(nameWert[1]);
			}
		}
		boolean nachgeliefert = merkmale.contains("nachgeliefert");
		boolean quelle = !merkmale.contains("keineQuelle");
		ResultData ergebnis = new ResultData(dataModel.getObject(telegramm[0]), beschreibung, zeit,
				quelle && !merkmale.contains("keineDaten") ? daten : null, nachgeliefert, quelle);
		for (Anmeldung anmeldung : passende) {
			if (anmeldung.nachgelieferte || !nachgeliefert) {
				((ClientReceiverInterface)anmeldung.anwendung).update(new ResultData[] {ergebnis});
			}
		}
	}

	private static List<Anmeldung> finde(List<Anmeldung> anmeldungen, String pid, String atgAsp) {
		List<Anmeldung> passende = new ArrayList<>();
		for (Anmeldung anmeldung : anmeldungen) {
			if (anmeldung.pids.contains(pid) && anmeldung.atgAsp.equals(atgAsp)) {
				passende.add(anmeldung);
			}
		}
		return passende;
	}

	private static class Anmeldung {

		final Object anwendung;
		final Set<String> pids = new HashSet<>();
		final String atgAsp;
		final boolean nachgelieferte;

		Anmeldung(Object anwendung, Collection<SystemObject> objekte, DataDescription beschreibung, boolean nachgelieferte) {
			this.anwendung = anwendung;
			for (SystemObject objekt : objekte) {
				pids.add(objekt.getPid());
			}
			this.atgAsp = beschreibung.toString();
			this.nachgelieferte = nachgelieferte;
		}
	}
}
