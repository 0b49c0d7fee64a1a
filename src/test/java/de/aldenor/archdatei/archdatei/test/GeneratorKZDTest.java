/*
 * Runs GeneratorKZD.main against a fresh StandIn and checks which DEs it sends KZD for, how often
 * it sends, and the interval value T.
 */
package de.aldenor.archdatei.archdatei.test;

import de.aldenor.archdatei.archdatei.StandIn;
import de.aldenor.dav.daf.main.ResultData;

import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GeneratorKZDTest {

	@Test
	public void g1_SendetDieKzdDerErstenFuenfDeJedeSekunde() throws Exception {
		StandIn standIn = new StandIn();
		// Six DEs are subscribed, but only the first five may show up. The sixth, EAK 2 of node 2,
		// must receive nothing.
		String[] deLve = {"deLve.1.eak.1.steuerModul.1.uz.Dambach", "deLve.2.eak.1.steuerModul.1.uz.Dambach",
				"deLve.255.eak.1.steuerModul.1.uz.Dambach", "deLve.3.eak.1.steuerModul.1.uz.Dambach",
				"deLve.1.eak.1.steuerModul.2.uz.Dambach", "deLve.1.eak.2.steuerModul.2.uz.Dambach"};
		standIn.empfange("atg.tlsLveErgebnisMeldungVersion0Bis4:asp.tlsAntwort", deLve);
		GeneratorKZD.main(new String[] {"-unterZentralen=uz.Dambach"});
		StandIn.warte(() -> standIn.empfangen.size() >= 10);
		List<ResultData> kzd = standIn.empfangen;
		assertEquals(Set.of(deLve[0], deLve[1], deLve[2], deLve[3], deLve[4]),
				kzd.stream().map(ergebnis -> ergebnis.getObject().getPid()).collect(Collectors.toSet()));
		// With five DEs per round sent in turn, index 5 is the first of the second round, about
		// one second after index 0.
		long abstand = kzd.get(5).getDataTime() - kzd.get(0).getDataTime();
		assertTrue(abstand >= 900 && abstand <= 1100);
		// T is read in seconds, so one second.
		assertEquals(1, kzd.get(0).getData().getTimeValue("T").getSeconds());
	}
}
