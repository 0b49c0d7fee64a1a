/*
 * Tests LZD archiving and the re-request of missing hourly data through the StandIn distributor.
 * starteArchivierung sets Archivierung's static folder fields by reflection, calls initSubscriber,
 * constructs Archivierung and returns its private Requester. StandIn receives the buffer requests
 * sent to the collecting channels, and tests tell them apart by Anzahl: 1 for the requests at
 * start, 96 for re-requests. standIn, ordner, requester and the static Requester.konfiguration are
 * shared by all tests.
 */
package de.aldenor.archdatei.archdatei.lzd;

import de.aldenor.archdatei.archdatei.StandIn;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Die Archivierung laeuft einmal wie aus main gestartet; l5 startet sie neu. Die Tests bauen
 * aufeinander auf und laufen in der Reihenfolge ihrer Namen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArchivierungTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String LZD = " atg.tlsLveErgebnisMeldungVersion10Bis23:asp.tlsAntwort zeit=";
	private static final String SK_1 = "deLve.255.eak.1.steuerModul.1.uz.Dambach";
	private static final String SK_2 = "deLve.255.eak.1.steuerModul.2.uz.Dambach";
	/**
	 * Subscribed for requests but, as l1 checks, not requested at start. l3 still expects it in
	 * the table of missing data.
	 */
	private static final String SK_AUSGELASSEN = "deLve.255.eak.2.steuerModul.2.uz.Dambach";
	private static final long STUNDE = 3600000;

	private static StandIn standIn;
	private static File ordner;
	private static Requester requester;

	@BeforeClass
	public static void starte() throws Exception {
		standIn = new StandIn();
		// Subscribed before Archivierung starts, so the requests sent at start are not missed.
		standIn.empfange("atg.tlsLveAbrufPufferInhalt:asp.tlsAbruf", SK_1, SK_2, SK_AUSGELASSEN);
		ordner = tmp.newFolder();
		requester = starteArchivierung();
		// One request at start for each of SK_1 and SK_2.
		StandIn.warte(() -> standIn.empfangen.size() == 2);
	}

	/** Wie main: die statischen Aufrufparameter, initSubscriber, dann die Archivierung. */
	private static Requester starteArchivierung() throws Exception {
		for (String name : new String[] {"outputDir", "lostDataDir", "errorDir", "lastReceiveFileName"}) {
			Field feld = Archivierung.class.getDeclaredField(name);
			feld.setAccessible(true);
			// Each field gets a folder named after it under ordner, except lastReceiveFileName,
			// which gets the file last/lastReceive. The tests read them back under these names.
			feld.set(null, new File(ordner, name.equals("lastReceiveFileName") ? "last/lastReceive" : name));
		}
		ArrayList<String> unterZentralen = new ArrayList<>(List.of("uz.Dambach", "uz.Mendig"));
		Archivierung.initSubscriber(new ClientDavParameters(), unterZentralen);
		Archivierung archivierung = new Archivierung(new ClientDavParameters(), unterZentralen);
		Field feld = Archivierung.class.getDeclaredField("requester");
		feld.setAccessible(true);
		return (Requester)feld.get(archivierung);
	}

	private static long zeitpunkt(ResultData abruf) {
		// Zeitpunkt is read in seconds and compared in milliseconds.
		return abruf.getData().getTimeValue("Zeitpunkt").getSeconds() * 1000;
	}

	private static List<ResultData> abrufe(int anzahl) {
		return standIn.empfangen.stream().filter(abruf -> abruf.getData().getScaledValue("Anzahl").intValue() == anzahl)
				.collect(Collectors.toList());
	}

	@Test
	public void l1_PufferAbrufJedesSammelkanalsAngemeldet() {
		Set<String> kanaele = standIn.empfangen.stream().map(abruf -> abruf.getObject().getPid()).collect(Collectors.toSet());
		assertEquals(Set.of(SK_1, SK_2), kanaele);
	}

	@Test
	public void l2_LzdOnlineUndNachgeliefertJeKnotenInDatei() throws Exception {
		long zeit = Instant.parse("2026-01-02T10:00:00Z").toEpochMilli();
		standIn.datenverteiler.verteile("deLve.1.eak.1.steuerModul.1.uz.Dambach" + LZD + zeit + " T=3600000 qKfzNk=100 qKrad=2 qPkw=80 "
				+ "qLfw=5 qPkwA=1 qLkw=10 qLkwA=2 qSattelKfz=3 qBus=1 vPkwÄ=95 vLkwÄ=80 sPkwÄ=10 sLkwÄ=8 v85PkwÄ=110");
		standIn.datenverteiler.verteile("deLve.1.eak.1.steuerModul.2.uz.Dambach" + LZD + zeit + " nachgeliefert T=3600000 qKfzNk=50");
		File tag = new File(ordner, "outputDir/2026/01/02");
		// Files are read in path order, so a line starting with 2 after a newline exists only once
		// both node 1's file and node 2's file are written.
		StandIn.warte(() -> StandIn.lies(tag).contains("\n2;"));
		// Node 1's file for the day holds node, time, an empty field, channel 1, another 1, then
		// the values in telegram order.
		assertEquals("1;02.01.2026 10:00:00;;1;1;100;2;80;5;1;10;2;3;1;95;80;10;8;110;\n",
				StandIn.lies(new File(tag, "1_02012026_LVE_LZ")));
		// The delayed telegram is archived too, and the attributes it lacks stay empty.
		assertEquals("2;02.01.2026 10:00:00;;1;1;50;;;;;;;;;;;;;;\n", StandIn.lies(new File(tag, "2_02012026_LVE_LZ")));
	}

	@Test
	public void l2_FehlendesAttributKostetNurDiesenDatensatz() throws Exception {
		DataModel dataModel = standIn.verbindung.getDataModel();
		DataDescription lzd = new DataDescription(dataModel.getAttributeGroup("atg.tlsLveErgebnisMeldungVersion10Bis23"),
				dataModel.getAspect("asp.tlsAntwort"));
		long zeit = Instant.parse("2026-01-03T10:00:00Z").toEpochMilli();
		File ausgabe = tmp.newFolder();
		// Writer is used directly on a fresh folder. The first result has no attributes and fails
		// on its own, while the second still reaches the file.
		new Writer(new OutputFile(ausgabe, "LVE_LZ", false, true), Requester.konfiguration, requester, tmp.newFolder()).update(new ResultData[] {
				new ResultData(Requester.konfiguration.getObject("deLve.1.eak.1.steuerModul.1.uz.Dambach"), lzd, zeit, new Data(dataModel, Map.of())),
				new ResultData(Requester.konfiguration.getObject("deLve.2.eak.1.steuerModul.1.uz.Dambach"), lzd, zeit,
						new Data(dataModel, Map.of("T", "3600000", "qKfzNk", "7")))});
		assertTrue(StandIn.lies(ausgabe).contains("1;03.01.2026 10:00:00;;2;1;7;"));
	}

	@Test
	public void l3_StuendlicherAbrufDerVorigenHalbenStunde() throws Exception {
		// For example, a request sent at 10:20 has Zeitpunkt 09:30: the data time is cut to the
		// full hour, then half an hour is subtracted.
		for (ResultData abruf : standIn.empfangen) {
			// die halbe Stunde der Stunde vor dem Senden
			assertEquals(abruf.getDataTime() / STUNDE * STUNDE - STUNDE / 2, zeitpunkt(abruf));
			assertEquals(1, abruf.getData().getScaledValue("Anzahl").intValue());
		}
		// The last-receive file holds exactly the Zeitpunkt of the first request in milliseconds,
		// with no line break.
		assertEquals(String.valueOf(zeitpunkt(standIn.empfangen.get(0))), StandIn.lies(new File(ordner, "last")));
		String tabelle = StandIn.lies(new File(ordner, "lostDataDir"));
		for (String kanal : List.of(SK_1, SK_2, SK_AUSGELASSEN)) {
			// All three collecting channels are in the table of missing data, including the one
			// not requested at start.
			assertTrue(tabelle, tabelle.contains(kanal + ";"));
		}
	}

	@Test
	public void l4_FehlendeDatenWerdenNachgefordert() throws Exception {
		long vorFuenfTagen = System.currentTimeMillis() - 5 * 24 * STUNDE;
		// No data for channel 2 five days ago gives an LZD error line for node 1.
		standIn.datenverteiler.verteile("deLve.2.eak.1.steuerModul.1.uz.Dambach" + LZD + vorFuenfTagen + " keineDaten");
		StandIn.warte(() -> StandIn.lies(new File(ordner, "errorDir")).contains(";LZD;defekt;"));
		assertTrue(StandIn.lies(new File(ordner, "errorDir")).startsWith("1;"));
		standIn.datenverteiler.verteile("deLve.3.eak.1.steuerModul.1.uz.Dambach" + LZD + System.currentTimeMillis() + " T=3600000 qKfzNk=1");
		StandIn.warte(() -> StandIn.lies(new File(ordner, "outputDir")).contains(";;3;1;1;"));
		// Run directly instead of waiting for its schedule.
		new NachforderungsTask(requester.getNachforderungsTable(), requester).run();
		StandIn.warte(() -> abrufe(96).stream().anyMatch(abruf -> abruf.getObject().getPid().equals(SK_1)));
		for (ResultData abruf : abrufe(96)) {
			if (abruf.getObject().getPid().equals(SK_1)) {
				// The re-request for SK_1 starts at the half hour of the hour five days ago: a
				// time of 10:20 gives 10:30.
				assertEquals(vorFuenfTagen / STUNDE * STUNDE + STUNDE / 2, zeitpunkt(abruf));
			}
		}
		// A channel whose re-request went out leaves the table.
		assertTrue(!requester.getNachforderungsTable().containsKey(SK_1));
	}

	@Test
	public void l5_NeustartFordertDieGespeicherteTabelleAn() throws Exception {
		// Read before the restart, so the comparison uses the table saved by the first run.
		String tabelle = StandIn.lies(new File(ordner, "lostDataDir"));
		standIn.empfangen.clear();
		Requester neuGestartet = starteArchivierung();
		// erst nach dem Abruf beim Start, der wie im Programm nicht neben der Nachforderung laeuft
		StandIn.warte(() -> abrufe(1).size() == 2);
		new NachforderungsTask(neuGestartet.getNachforderungsTable(), neuGestartet).run();
		StandIn.warte(() -> abrufe(96).size() == 3);
		for (ResultData abruf : abrufe(96)) {
			// Each re-request matches a saved line pid;Zeitpunkt; of the first run.
			assertTrue(tabelle.contains(abruf.getObject().getPid() + ";" + zeitpunkt(abruf) + ";"));
		}
	}

	@Test
	public void requester_BegrenztDieAnzahlAuf0Bis96() {
		// Anzahl is clamped: 97 gives 96 and -1 gives 0.
		assertEquals(96, requester.createData(0, 97).getScaledValue("Anzahl").intValue());
		assertEquals(0, requester.createData(0, -1).getScaledValue("Anzahl").intValue());
	}
}
