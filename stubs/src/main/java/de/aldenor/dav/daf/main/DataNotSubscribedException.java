// Stand-in for the library's DataNotSubscribedException (stubs/).
package de.aldenor.dav.daf.main;

public class DataNotSubscribedException extends Exception {

	public DataNotSubscribedException(String meldung) {
		super(meldung);
	}
}
