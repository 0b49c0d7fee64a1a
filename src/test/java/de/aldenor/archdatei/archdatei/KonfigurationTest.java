/*
 * Checks Konfiguration against the test network that StandIn serves. It covers reading node number
 * and channel from a DE, finding the collecting channel 255 of the same EAK, filtering DE lists by
 * Unterzentrale, type and collecting-channel flag, and failing on an unknown Unterzentrale. One
 * Konfiguration for uz.Dambach and uz.Mendig is built once for the class and shared by all its
 * tests, after StandIn has started the distributor.
 */
package de.aldenor.archdatei.archdatei;

import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.config.ConfigurationException;
import de.aldenor.dav.daf.main.config.SystemObject;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class KonfigurationTest {

	private static Konfiguration konfiguration;

	@BeforeClass
	public static void starte() throws Exception {
		// The instance is dropped, because only its side effects matter: a running distributor and
		// the datenverteiler system property. Both must exist before Konfiguration is built on the
		// next line.
		new StandIn();
		konfiguration = new Konfiguration(new ClientDavParameters(), new ArrayList<>(List.of("uz.Dambach", "uz.Mendig")));
	}

	private static String sammelKanal(String dePid) throws Exception {
		SystemObject sammelKanal = konfiguration.findSammelkanal(konfiguration.getObject(dePid));
		// A DE without a collecting channel gives null instead of a pid, so tests can use
		// assertNull.
		return sammelKanal == null ? null : sammelKanal.getPid();
	}

	private static List<String> pids(List<?> objekte) {
		return objekte.stream().map(objekt -> ((SystemObject)objekt).getPid()).collect(Collectors.toList());
	}

	@Test
	public void weg_UeberGeraeteBisZumDeUndSeinemSammelkanal() throws Exception {
		// The pid carries both numbers: deLve.2 gives channel 2 and steuerModul.3 gives node 3.
		SystemObject hinterWeiteremGeraet = konfiguration.getObject("deLve.2.eak.1.steuerModul.3.uz.Mendig");
		assertEquals(3, konfiguration.getKnotenNr(hinterWeiteremGeraet));
		assertEquals(2, konfiguration.getDeKanal(hinterWeiteremGeraet));
		// Eak ohne Kanal 255
		assertNull(sammelKanal("deLve.2.eak.1.steuerModul.3.uz.Mendig"));
		// vor und nach dem Sammelkanal im Eak
		assertEquals("deLve.255.eak.1.steuerModul.1.uz.Dambach", sammelKanal("deLve.1.eak.1.steuerModul.1.uz.Dambach"));
		// Channels 1 and 3 of the same EAK and node share one collecting channel, while EAK 2 of
		// node 2 has its own.
		assertEquals("deLve.255.eak.1.steuerModul.1.uz.Dambach", sammelKanal("deLve.3.eak.1.steuerModul.1.uz.Dambach"));
		assertEquals("deLve.255.eak.2.steuerModul.2.uz.Dambach", sammelKanal("deLve.1.eak.2.steuerModul.2.uz.Dambach"));
	}

	@Test
	public void getSetDe_FiltertNachTypSammelkanalUndUnterzentrale() throws Exception {
		// With no Unterzentrale and the collecting-channel flag set, only the three 255 DEs come
		// back, all in uz.Dambach and in this order.
		assertEquals(List.of("deLve.255.eak.1.steuerModul.1.uz.Dambach", "deLve.255.eak.1.steuerModul.2.uz.Dambach",
				"deLve.255.eak.2.steuerModul.2.uz.Dambach"), pids(konfiguration.getSetDe(null, "typ.deLve", true)));
		assertEquals(List.of("deLve.1.eak.1.steuerModul.3.uz.Mendig", "deLve.2.eak.1.steuerModul.3.uz.Mendig"),
				pids(konfiguration.getSetDe("uz.Mendig", "typ.deLve", false)));
		// Without a type filter, uz.Dambach yields one object more than with typ.deLve, so the
		// type argument does filter.
		assertEquals(10, konfiguration.getSetDe("uz.Dambach", null, false).size());
		assertEquals(9, konfiguration.getSetDe("uz.Dambach", "typ.deLve", false).size());
	}

	@Test(expected = ConfigurationException.class)
	public void unbekannteUnterzentrale_BrichtAb() throws Exception {
		new Konfiguration(new ClientDavParameters(), new ArrayList<>(List.of("uz.Gibtsnicht")));
	}
}
