/*
 * Tests the two files the LZD part keeps between runs. Nachforderungen maps each pid to its
 * earliest missing time and is saved and loaded as pid;time; lines. LastReceiveFile stores a
 * single timestamp.
 */
package de.aldenor.archdatei.archdatei.lzd;

import de.aldenor.archdatei.archdatei.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class PersistenzTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void nachforderungen_BehaltenDieFruehesteZeitUndLadenWasGespeichertWurde() throws Exception {
		File ordner = tmp.newFolder();
		long bis = 1767348000000L;
		Nachforderungen tabelle = new Nachforderungen(ordner, 0);
		tabelle.fuegeHinzu("a", 1000);
		tabelle.fuegeHinzu("a", 800);
		// Of 1000, 800 and 1200 for a, only the earliest, 800, is kept.
		tabelle.fuegeHinzu("a", 1200);
		tabelle.fuegeHinzu("b", 5000);
		tabelle.save(bis);
		String gespeichert = StandIn.lies(ordner);
		// Compared as sets, so the order of the saved lines does not matter.
		assertEquals(Set.of("a;800;", "b;5000;"), Set.of(gespeichert.split("\n")));
		assertEquals(Set.of("a", "b"), new Nachforderungen(ordner, bis).keySet());
		// Eine Zeile ohne abschliessendes ';' beendet das Einlesen.
		Nachforderungen geladen = new Nachforderungen(ordner, 0);
		// c;1; is read, d;2 lacks its closing ';' and stops the reading, so e;3; is never reached.
		geladen.fillHashMap("c;1;\nd;2\ne;3;\n");
		assertEquals(Set.of("c"), geladen.keySet());
	}

	@Test
	public void lastReceiveFile_LiefertNullOhneZeitstempel() throws Exception {
		File datei = new File(tmp.getRoot(), "last/lastReceive");
		LastReceiveFile lastReceiveFile = new LastReceiveFile(datei);
		assertEquals(0, lastReceiveFile.readTimeStamp());
		// createFile needs the folder last to exist, so the LastReceiveFile constructor has
		// created it. An empty file still gives 0.
		Files.createFile(datei.toPath());
		assertEquals(0, lastReceiveFile.readTimeStamp());
		lastReceiveFile.writeTimeStamp(1767348000000L);
		assertEquals(1767348000000L, lastReceiveFile.readTimeStamp());
	}
}
