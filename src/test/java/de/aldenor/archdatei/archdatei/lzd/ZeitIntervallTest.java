/*
 * Tests ZeitIntervall as a run of whole hours that counts its hours, recognises neighbouring hours
 * and grows by merging.
 */
package de.aldenor.archdatei.archdatei.lzd;

import org.junit.Test;

import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ZeitIntervallTest {

	private static long zeit(String uhrzeit) {
		return Instant.parse("2026-01-02T" + uhrzeit + ":00Z").toEpochMilli();
	}

	private static Stundenwert stunde(String uhrzeit) {
		return new Stundenwert(zeit(uhrzeit));
	}

	@Test
	public void h2_StundenZaehlenAngrenzenUndAnDenRaendernVereinigen() {
		// The later time comes first. 08:05 to 10:20 covers the hours 08, 09 and 10.
		ZeitIntervall intervall = new ZeitIntervall(zeit("10:20"), zeit("08:05"));
		assertEquals(3, intervall.getAnzahl());
		// Only the hour directly before or after the run counts as adjacent.
		assertTrue(intervall.nextTo(stunde("07:00")));
		assertFalse(intervall.nextTo(stunde("06:00")));
		assertFalse(intervall.nextTo(stunde("12:00")));
		intervall.merge(stunde("07:00"));
		intervall.merge(stunde("11:00"));
		// 07:00 and 11:00 extend the run to 07 through 11, five hours. 13:00 is not adjacent and
		// changes nothing.
		intervall.merge(stunde("13:00"));
		assertEquals(stunde("07:00").getTimeInMillis(), intervall.getFirstInMillis());
		assertEquals(5, intervall.getAnzahl());
	}
}
