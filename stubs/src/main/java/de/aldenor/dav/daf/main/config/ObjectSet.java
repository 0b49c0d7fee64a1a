// Stand-in for the library's ObjectSet (stubs/).
package de.aldenor.dav.daf.main.config;

import java.util.List;

public class ObjectSet {

	private final List<SystemObject> elemente;

	ObjectSet(List<SystemObject> elemente) {
		this.elemente = elemente;
	}

	public List<SystemObject> getElements() {
		return elemente;
	}
}
