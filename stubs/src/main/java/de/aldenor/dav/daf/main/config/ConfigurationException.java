// Stand-in for the library's ConfigurationException (stubs/).
package de.aldenor.dav.daf.main.config;

public class ConfigurationException extends Exception {

	public ConfigurationException(String meldung) {
		super(meldung);
	}
}
