/*
 * Test helper shared by the other test classes. The constructor starts a Datenverteiler from
 * stubs/testnetz.txt, stores its port in the datenverteiler system property and opens a logged-in
 * connection of its own. empfange subscribes this object, so telegrams for the given objects end
 * up in empfangen through update. Tests then poll with warte and inspect written files with
 * dateien and lies. Each new StandIn overwrites the system property.
 */
package de.aldenor.archdatei.archdatei;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.ClientReceiverInterface;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.ReceiveOptions;
import de.aldenor.dav.daf.main.ReceiverRole;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;
import de.aldenor.dav.standin.Datenverteiler;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;

/**
 * Startet den Stand-in-Datenverteiler auf einem freien Port, richtet alle Clients dieser JVM auf ihn
 * und empfaengt als Pruefer die Telegramme, fuer die er angemeldet wird.
 */
public class StandIn implements ClientReceiverInterface {

	public final Datenverteiler datenverteiler;
	public final ClientDavConnection verbindung;
	/**
	 * Filled by the connection's receive thread and read by the test thread, hence a copy-on-write
	 * list.
	 */
	public final List<ResultData> empfangen = new CopyOnWriteArrayList<>();

	public StandIn() throws Exception {
		datenverteiler = new Datenverteiler(0, new File("stubs/testnetz.txt"));
		// Set before the ClientDavParameters below are created, so this connection goes to the
		// distributor just started.
		System.setProperty("datenverteiler", "localhost:" + datenverteiler.getPort());
		verbindung = new ClientDavConnection(new ClientDavParameters());
		verbindung.connect();
		verbindung.login();
	}

	public void empfange(String atgAsp, String... pids) throws Exception {
		DataModel dataModel = verbindung.getDataModel();
		List<SystemObject> objekte = new ArrayList<>();
		for (String pid : pids) {
			objekte.add(dataModel.getObject(pid));
		}
		// atgAsp must have the form attributeGroup:aspect, for example
		// atg.tlsLveAbrufPufferInhalt:asp.tlsAbruf. Without a colon, teile[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] teile = atgAsp.split(":");
		verbindung.subscribeReceiver(this, objekte, new DataDescription(dataModel.getAttributeGroup(teile[0]), dataModel.getAspect(teile[1])),
				ReceiveOptions.normal(), ReceiverRole.receiver());
	}

	public void update(ResultData[] results) {
		empfangen.addAll(List.of(results));
	}

	/** Wartet bis zu 10 s auf die Bedingung. */
	public static void warte(BooleanSupplier bedingung) throws InterruptedException {
		// At most 200 rounds of 50 ms. The condition is checked before each sleep, so a condition
		// that is already true costs no wait.
		for (int i = 0; i < 200 && !bedingung.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// Checked once more so that a condition which became true during the last sleep still
		// passes.
		assertTrue("Bedingung nicht erreicht", bedingung.getAsBoolean());
	}

	/** Alle Dateien unter wurzel, nach Pfad sortiert. */
	public static List<Path> dateien(File wurzel) {
		try (Stream<Path> pfade = Files.walk(wurzel.toPath())) {
			return pfade.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		catch (Exception e) {
			// A missing root, as before a writer has created it, or any other error gives an empty
			// list, so warte can poll folders that do not exist yet.
			return List.of();
		}
	}

	/** Inhalt aller Dateien unter wurzel, nach Pfad sortiert. */
	public static String lies(File wurzel) {
		StringBuilder inhalt = new StringBuilder();
		for (Path pfad : dateien(wurzel)) {
			try {
				// ISO-8859-1 maps every byte to one char, so any file content reads without
				// decoding errors. Files are joined without separators.
				inhalt.append(new String(Files.readAllBytes(pfad), StandardCharsets.ISO_8859_1));
			}
			catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return inhalt.toString();
	}
}
