// Stand-in for the library's Debug logger (stubs/): writes error messages to standard error.
package de.aldenor.sys.funclib.debug;

import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;

public class Debug {

	private static Debug logger;

	private final String anwendung;

	private Debug(String anwendung) {
		this.anwendung = anwendung;
	}

	public static void init(String anwendung, ArgumentList argumente) {
		logger = new Debug(anwendung);
	}

	public static Debug getLogger() {
		return logger;
	}

	public void error(String meldung) {
		System.err.println(anwendung + " FEHLER: " + meldung);
	}
}
