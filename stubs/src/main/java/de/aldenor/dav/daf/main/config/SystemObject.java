// Stand-in for the library's SystemObject (stubs/): an object of the configuration, known by its pid.
package de.aldenor.dav.daf.main.config;

public class SystemObject {

	private final String pid;

	SystemObject(String pid) {
		this.pid = pid;
	}

	public String getPid() {
		return pid;
	}

	/** Das Testnetz kennt keine eigenen Namen: der Name ist die Pid. */
	public String getName() {
		return pid;
	}

	public String toString() {
		return pid;
	}
}
