/*
 * Tests two small helpers: reading a Sensortable from a comma-separated file, and Writer_KZD's
 * rounding of seconds to quarter minutes.
 */
package de.aldenor.archdatei.archdatei.kzd;

import de.aldenor.archdatei.archdatei.TLSKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HilfenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void h1_SensortableLiefertSensorJeKnotenGruppeUndKanal() throws Exception {
		File datei = tmp.newFile("Sensor.csv");
		// Rows are node, group, channel, sensor. The last row has too few fields and is skipped
		// without failing construction.
		Files.writeString(datei.toPath(), "5,1,3,1001\n5,1,4,1002\n5,2,1,2001\nunvollstaendig,1\n");
		Sensortable tabelle = new Sensortable(datei);
		assertEquals(Integer.valueOf(1002), tabelle.get(5, (byte)1, (byte)4));
		assertEquals(Integer.valueOf(2001), tabelle.get(new TLSKey(5, (byte)2, (short)1)));
		// die erste Zeile eines Knotens und einer Gruppe steht auch unter Kanal 0
		assertEquals(Integer.valueOf(1001), tabelle.get(5, (byte)1, (byte)0));
		// An unknown node gives null.
		assertNull(tabelle.get(6, (byte)1, (byte)3));
	}

	@Test
	public void h3_RundenAufViertelminuten() {
		Writer_KZD writer = new Writer_KZD(null, null, null);
		// Rounds to the nearest multiple of 15: 7 goes down to 0, 8 up to 15, 52 down to 45, and
		// 53 wraps to 0 rather than 60.
		int[][] sekundenUndErgebnis = {{7, 0}, {8, 15}, {37, 30}, {38, 45}, {52, 45}, {53, 0}};
		for (int[] fall : sekundenUndErgebnis) {
			assertEquals("Sekunden " + fall[0], fall[1], writer.runden(fall[0]));
		}
	}
}
