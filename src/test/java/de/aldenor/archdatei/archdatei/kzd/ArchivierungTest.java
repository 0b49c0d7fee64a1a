/*
 * Tests the KZD archiving. starte configures Archivierung as main does, telegrams go in through
 * the shared StandIn distributor, and the tests poll the written CSV files for the expected lines.
 * Other tests drive ArchivFile, Writer_KZD, DeFehlerHandler and TLSDEFehlerStatus directly,
 * without the distributor. The call parameters are static in Archivierung, so every starte or
 * werteAufrufParameterAus call replaces those of the previous test and must come before the object
 * that uses them. Telegrams carry the fixed data time ZEIT.
 */
package de.aldenor.archdatei.archdatei.kzd;

import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.archdatei.archdatei.StandIn;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArchivierungTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tail of a telegram after its pid. The caller appends the data time in milliseconds, then
	 * name=value pairs or flags such as keineDaten.
	 */
	private static final String KZD = " atg.tlsLveErgebnisMeldungVersion0Bis4:asp.tlsAntwort zeit=";
	private static final String DE_FEHLER = " atg.tlsGloDeFehler:asp.tlsAntwort zeit=";
	private static final long ZEIT = Instant.parse("2026-01-02T10:00:20Z").toEpochMilli();

	private static StandIn standIn;

	@BeforeClass
	public static void starteDatenverteiler() throws Exception {
		standIn = new StandIn();
	}

	/** Startet wie main: Aufrufparameter, dann die Anmeldungen; liefert den Ordner mit kzd/ und fehler/. */
	private static File starte(String... parameter) throws Exception {
		// A fresh folder for each start keeps the output of one test out of another's.
		File ordner = tmp.newFolder();
		List<String> aufruf = new ArrayList<>(List.of("-outputDir=" + ordner + "/kzd", "-errorDir=" + ordner + "/fehler"));
		aufruf.addAll(List.of(parameter));
		ArgumentList argumente = new ArgumentList(aufruf.toArray(new String[0]));
		// The static parameters are evaluated first, because the constructor on the next line
		// builds on them.
		Archivierung.werteAufrufParameterAus(argumente);
		// Without -unterZentralen the default uz.Dambach is used. A list such as
		// uz.Dambach,uz.Mendig is passed as one string.
		new Archivierung(new ClientDavParameters(argumente), argumente.fetchArgument("-unterZentralen=uz.Dambach").asString());
		return ordner;
	}

	private static void sende(int deKanal, int knotenNr, String telegramm) {
		// Always EAK 1 in uz.Dambach: sende(2, 3, ...) addresses
		// deLve.2.eak.1.steuerModul.3.uz.Dambach.
		standIn.datenverteiler.verteile("deLve." + deKanal + ".eak.1.steuerModul." + knotenNr + ".uz.Dambach" + telegramm);
	}

	@Test
	public void k1_StartLegtOrdnerAnUndMeldetJedeUnterzentraleAn() throws Exception {
		File ordner = starte("-unterZentralen=uz.Dambach,uz.Mendig");
		assertTrue(new File(ordner, "fehler").isDirectory());
		// A Mendig DE shows that the second Unterzentrale is subscribed too. Its line starts with
		// node 3, has channel 2 in the fifth field and carries qKfz 9 after the 52.
		standIn.datenverteiler.verteile("deLve.2.eak.1.steuerModul.3.uz.Mendig" + KZD + ZEIT + " T=60000 qKfz=9");
		StandIn.warte(() -> StandIn.lies(new File(ordner, "kzd")).contains("3;1;132;0;2;52;9;"));
	}

	@Test
	public void k1_FalscheAufrufParameterGebenDieBenutzung() throws Exception {
		PrintStream fehlerAusgabe = System.err;
		ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		// The usage text goes to System.err, so it is captured here and restored in finally even
		// if main throws.
		System.setErr(new PrintStream(ausgabe, true));
		try {
			File ordner = tmp.newFolder();
			// One unknown interval name and one zero interval, each expected to print the usage
			// once.
			for (String falsch : new String[] {"-neuerOrdnerIntervall=Woche", "-neueDateiIntervall=0"}) {
				Archivierung.main(new String[] {"-outputDir=" + ordner, "-errorDir=" + ordner, falsch});
			}
		}
		finally {
			System.setErr(fehlerAusgabe);
		}
		// Splitting on the usage marker gives one more piece than there are occurrences: two bad
		// calls give three pieces, so the count is 2.
		assertEquals(2, ausgabe.toString().split("Benutzung: java").length - 1);
	}

	@Test
	public void k2_KzdWirdJeKnotenUndDatenzeitAlsBlockGeschrieben() throws Exception {
		// A one-hour file interval puts all three telegrams into one file.
		File kzd = new File(starte("-neueDateiIntervall=3600"), "kzd");
		sende(1, 1, KZD + ZEIT + " T=60000 qKfz=12 qLkwÄ=3 vPkwÄ=88 vLkwÄ=70 tNetto=5 b=9 sKfz=30 vKfz=80");
		sende(2, 1, KZD + ZEIT + " T=60000 qKfz=7");
		sende(1, 2, KZD + ZEIT + " T=60000 qKfz=1 qLkwÄ=2 vPkwÄ=3 vLkwÄ=4 tNetto=5 b=6 sKfz=7 vKfz=8");
		// Node 2's channel-1 line is the last expected line, so waiting for it waits for the whole
		// content.
		StandIn.warte(() -> StandIn.lies(kzd).contains("2;1;132;0;1;52;"));
		// Each node's block for a data time starts with a channel-255 line, followed by its DE
		// lines in the order sent. Channel 2 sent only qKfz=7. Going by the attribute order of the
		// first telegram, the missing qLkwÄ and b become 0 and the other missing values become
		// 255.
		assertEquals("1;1;132;0;255;48;10;0;15;1;4;\n"
				+ "1;1;132;0;1;52;12;3;88;70;5;9;30;80;\n"
				+ "1;1;132;0;2;52;7;0;255;255;255;0;255;255;\n"
				+ "2;1;132;0;255;48;10;0;15;1;4;\n"
				+ "2;1;132;0;1;52;1;2;3;4;5;6;7;8;\n", StandIn.lies(kzd));
	}

	@Test
	public void k3_NeueDateiJedesIntervallImOrdnerDerMinute() throws Exception {
		// One-second files in minute folders.
		File kzd = new File(starte("-neueDateiIntervall=1", "-neuerOrdnerIntervall=Minute"), "kzd");
		Thread.sleep(1000);
		sende(1, 1, KZD + ZEIT + " T=60000 qKfz=1");
		StandIn.warte(() -> StandIn.lies(kzd).contains("52;1;"));
		// More than a second later, so the second value falls into the next file.
		Thread.sleep(1100);
		sende(1, 1, KZD + (ZEIT + 60000) + " T=60000 qKfz=2");
		StandIn.warte(() -> StandIn.lies(kzd).contains("52;2;"));
		// Empty files are left out of the count.
		List<Path> dateien = StandIn.dateien(kzd).stream().filter(datei -> datei.toFile().length() > 0).collect(Collectors.toList());
		assertEquals(2, dateien.size());
		for (Path datei : dateien) {
			// A minute folder is named HH_mm_dd_MM_yyyy, and the file name then holds only the
			// two-digit seconds.
			assertTrue(datei.toString(), datei.toString().matches(".*/kzd/\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d{4}/\\d\\d\\.csv"));
		}
	}

	/** Ein KZD-Ergebnis des De deKanal an Knoten 1 mit den Werten "name=wert ...". */
	private static ResultData kzd(Konfiguration konfiguration, int deKanal, String werte) throws Exception {
		DataModel dataModel = standIn.verbindung.getDataModel();
		Map<String, String> daten = new HashMap<>();
		// Every token needs an '=', as in T=60000 qKfz=1. A bare token throws
		// ArrayIndexOutOfBoundsException.
		for (String wert : werte.split(" ")) {
			daten.put(wert.split("=")[0], wert.split("=")[1]);
		}
		// Built directly, without the distributor, for node 1 of EAK 1 with the data time ZEIT.
		return new ResultData(konfiguration.getObject("deLve." + deKanal + ".eak.1.steuerModul.1.uz.Dambach"), new DataDescription(
				dataModel.getAttributeGroup("atg.tlsLveErgebnisMeldungVersion0Bis4"), dataModel.getAspect("asp.tlsAntwort")), ZEIT,
				new Data(dataModel, daten));
	}

	@Test
	public void k2_SchreibfehlerOderFehlendesAttributKostenNurDiesenDatensatz() throws Exception {
		File kzd = tmp.newFolder();
		// die Datei dieser Stunde liegt auf einer vollen Platte
		Path datei = kzd.toPath().resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd_MM_yyyy/HH'.csv'")));
		Files.createDirectories(datei.getParent());
		// Writes to /dev/full fail with a no-space error, so this test needs a system that has
		// that device.
		Files.createSymbolicLink(datei, Path.of("/dev/full"));
		Konfiguration konfiguration = new Konfiguration(new ClientDavParameters(), new ArrayList<>(List.of("uz.Dambach")));
		// Constructed for the current time, whose hour file is the link to /dev/full.
		ArchivFile archivFile = new ArchivFile(kzd, 3600, ArchivFile.DATEI_FREQUENZ_STUNDE, ArchivFile.ORDNER_FREQUENZ_TAG);
		Writer_KZD writer = new Writer_KZD(archivFile, new DeFehlerHandler(konfiguration, tmp.newFolder()), konfiguration);
		// This write goes to the full device and fails.
		writer.update(new ResultData[] {kzd(konfiguration, 1, "T=60000 qKfz=1")});
		Files.delete(datei);
		// With the link gone, reopening for the current time puts a regular file in its place.
		archivFile.openFile(System.currentTimeMillis());
		// ohne T scheitert nur dieses Ergebnis; die Kopie des ungeschriebenen Datensatzes wird geschrieben
		writer.update(new ResultData[] {kzd(konfiguration, 2, "qKfz=2"), kzd(konfiguration, 3, "T=60000 qKfz=3"),
				kzd(konfiguration, 1, "T=60000 qKfz=1")});
		assertTrue(StandIn.lies(kzd).contains("1;1;132;0;3;52;3;"));
		assertTrue(StandIn.lies(kzd).contains("1;1;132;0;1;52;1;"));
	}

	@Test
	public void k3_DateiwechselWaehrendDerTimerDieNaechsteDateiOeffnet() throws Exception {
		ArchivFile archivFile = new ArchivFile(tmp.newFolder(), 3600, ArchivFile.DATEI_FREQUENZ_STUNDE, ArchivFile.ORDNER_FREQUENZ_TAG);
		List<Throwable> fehler = new CopyOnWriteArrayList<>();
		long ende = System.currentTimeMillis() + 500;
		// This thread acts as the timer: for 500 ms it opens files as fast as it can, while the
		// test thread requests file changes and writes.
		Thread timer = new Thread(() -> {
			while (System.currentTimeMillis() < ende) {
				try {
					archivFile.openFile(System.currentTimeMillis());
				}
				catch (RuntimeException e) {
					// Exceptions on this thread would not fail the test by themselves, so they are
					// gathered and checked to be empty after join.
					fehler.add(e);
				}
			}
		});
		timer.start();
		while (System.currentTimeMillis() < ende) {
			archivFile.requestFileChange();
			archivFile.writeBytes("1;");
		}
		timer.join();
		assertEquals(List.of(), fehler);
	}

	@Test
	public void k4_DeFehlerInDerFehlerlisteUndGestoerteDeOhneWerte() throws Exception {
		// Defaults only: uz.Dambach and the default intervals.
		File ordner = starte();
		// Status 0 on node 1, channel 1 shows as +++ aktiv and status 3 on channel 2 as defekt.
		// keineDaten and keineQuelle also give defekt lines.
		sende(1, 1, DE_FEHLER + ZEIT + " DEFehlerStatus=0");
		sende(2, 1, DE_FEHLER + ZEIT + " DEFehlerStatus=3");
		sende(2, 1, KZD + ZEIT + " T=60000 qKfz=7");
		sende(3, 1, KZD + ZEIT + " keineDaten");
		sende(1, 2, KZD + ZEIT + " keineQuelle");
		// Node 2, channel 1 is sent last, so its line marks the error list as complete.
		StandIn.warte(() -> StandIn.lies(new File(ordner, "fehler")).contains("2;1;"));
		assertEquals("1;1;02.01.2026 10:00:20;KZD;+++ aktiv;\n"
				+ "1;2;02.01.2026 10:00:20;KZD;defekt;\n"
				+ "1;3;02.01.2026 10:00:20;KZD;defekt;\n"
				+ "2;1;02.01.2026 10:00:20;KZD;defekt;\n", StandIn.lies(new File(ordner, "fehler")));
		// Status 3 marks channel 2 as defective, so its later qKfz=7 is written with every value
		// field empty.
		assertTrue(StandIn.lies(new File(ordner, "kzd")).endsWith("1;1;132;0;2;52;;;;;;;;;\n"));
	}

	@Test
	public void nurStatusOkIstAktiv_UnbekannteWerteUndDeGeltenNichtAlsOk() {
		assertTrue(new TLSDEFehlerStatus(TLSDEFehlerStatus.ok).isok());
		assertFalse(new TLSDEFehlerStatus(TLSDEFehlerStatus.StoerSM).isok());
		assertFalse(new TLSDEFehlerStatus(9).isok());
		// An unknown pid is not reported as disturbed, and this lookup runs with neither a
		// Konfiguration nor a folder.
		assertFalse(new DeFehlerHandler(null, null).istDeGestoert("deLve.unbekannt"));
	}

	@Test
	public void dateiNamenFeldFolgtDemDateiIntervall() throws Exception {
		int[][] intervallUndFeld = {{3600, ArchivFile.DATEI_FREQUENZ_STUNDE}, {60, ArchivFile.DATEI_FREQUENZ_MINUTE},
				{59, ArchivFile.DATEI_FREQUENZ_SEKUNDE}};
		File ordner = tmp.newFolder();
		for (int[] fall : intervallUndFeld) {
			// Each round parses again, replacing the static parameters of the round before.
			Archivierung.werteAufrufParameterAus(new ArgumentList(new String[] {"-outputDir=" + ordner, "-errorDir=" + ordner,
					"-neueDateiIntervall=" + fall[0]}));
			assertEquals(fall[1], Archivierung.liefereAufbauDateiName());
		}
	}

	@Test
	public void archivFileBenenntOrdnerUndDateiNachDenFrequenzen() throws Exception {
		// Folder names carry the date fields down to the folder frequency, and file names carry
		// the finer fields down to the file frequency. An hour folder HH_dd_MM_yyyy gets a minute
		// file mm, and a day folder gets HH_mm_ss. An hour file in a minute folder has no field
		// left and is named daten.csv.
		assertEquals("05_04_03_2020/06.csv", oeffne(ArchivFile.DATEI_FREQUENZ_MINUTE, ArchivFile.ORDNER_FREQUENZ_STUNDE));
		assertEquals("04_03_2020/05_06_07.csv", oeffne(ArchivFile.DATEI_FREQUENZ_SEKUNDE, ArchivFile.ORDNER_FREQUENZ_TAG));
		assertEquals("05_06_04_03_2020/daten.csv", oeffne(ArchivFile.DATEI_FREQUENZ_STUNDE, ArchivFile.ORDNER_FREQUENZ_MINUTE));
	}

	/** Oeffnet nach dem ersten Lauf des Timers eine Datei fuer 2020-03-04 05:06:07 und liefert ihren Pfad. */
	private static String oeffne(byte dateiFrequenz, byte ordnerFrequenz) throws Exception {
		File wurzel = tmp.newFolder();
		ArchivFile archivFile = new ArchivFile(wurzel, 3600, dateiFrequenz, ordnerFrequenz);
		// The timer's first file is for the current time, so afterwards the only path containing
		// 2020 is the one opened below.
		StandIn.warte(() -> StandIn.dateien(wurzel).size() == 1);
		archivFile.openFile(Instant.parse("2020-03-04T05:06:07Z").toEpochMilli());
		for (Path datei : StandIn.dateien(wurzel)) {
			if (datei.toString().contains("2020")) {
				return wurzel.toPath().relativize(datei).toString();
			}
		}
		// null if no such file was created.
		return null;
	}
}
