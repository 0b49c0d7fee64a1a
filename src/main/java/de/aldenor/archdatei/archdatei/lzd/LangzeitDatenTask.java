/*
 * Timer job that, on each run, logs the current local time and asks the stored Requester to fetch
 * buffer contents.
 */
package de.aldenor.archdatei.archdatei.lzd;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;

public class LangzeitDatenTask extends TimerTask {

	private Requester request_LZD;

	private GregorianCalendar dayLastChanged;

	public LangzeitDatenTask(Requester request) {
		request_LZD = request;
	}

	/**
	 * ruft die Methode abrufPufferInhalt am Requester auf
	 */
	@Override
	public void run() {
		// The time is printed through the deprecated Date.toLocaleString, so its format follows
		// the JVM's default locale.
		System.out.println("Zeitpunkt f\u00c3\u00bcr Aktuellen LangzeitDatenTask: "
				+ new Date(System.currentTimeMillis()).toLocaleString());
		// Langzeitdaten beim Requester anfordern
		request_LZD.abrufPufferInhalt();

	}

}
