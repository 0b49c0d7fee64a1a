// Stand-in for the library's ClientDavParameters (stubs/): -datenverteiler=host:port (default
// localhost:8083) and -benutzer. The system property datenverteiler, where set, takes the place of
// both, so that tests point every client at their own stand-in on a free port of this machine.
package de.aldenor.dav.daf.main;

import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;

public class ClientDavParameters {

	final String host;
	final int port;
	final String benutzer;

	public ClientDavParameters() {
		this(new ArgumentList(new String[0]));
	}

	public ClientDavParameters(ArgumentList argumente) {
		String adresse = System.getProperty("datenverteiler", argumente.fetchArgument("-datenverteiler=localhost:8083").asString());
		int trenner = adresse.lastIndexOf(':');
		host = adresse.substring(0, trenner);
		port = Integer.parseInt(adresse.substring(trenner + 1));
		benutzer = argumente.fetchArgument("-benutzer=").asString();
	}
}
