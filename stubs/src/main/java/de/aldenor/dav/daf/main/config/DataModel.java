// Stand-in for the library's DataModel (stubs/): the configuration that the stand-in data distributor
// sends at login, one line each (see stubs/testnetz.txt):
//   atg <pid> <Attribut>[:zeit] ...
//   asp <pid>
//   objekt <pid> <Typ>[,<Typ>...] [<Menge>=<pid>,<pid>...] [<atg>:<Attribut>=<Wert>] ...
package de.aldenor.dav.daf.main.config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataModel {

	private final Map<String, SystemObject> objekte = new HashMap<>();

	public DataModel(List<String> zeilen) {
		for (String zeile : zeilen) {
			List<String> teile = Arrays.asList(zeile.trim().split("\\s+"));
			if (teile.size() < 2 || teile.get(0).startsWith("#")) {
				continue;
			}
			String pid = teile.get(1);
			if (teile.get(0).equals("atg")) {
				objekte.put(pid, new AttributeGroup(this, pid, teile.subList(2, teile.size())));
			}
			else if (teile.get(0).equals("asp")) {
				objekte.put(pid, new Aspect(this, pid));
			}
			else {
				ConfigurationObject objekt = new ConfigurationObject(this, pid, teile.get(2));
				for (String angabe : teile.subList(3, teile.size())) {
					objekt.fuegeHinzu(angabe);
				}
				objekte.put(pid, objekt);
			}
		}
	}

	/** null fuer eine unbekannte Pid. */
	public SystemObject getObject(String pid) {
		return objekte.get(pid);
	}

	public AttributeGroup getAttributeGroup(String pid) {
		return (AttributeGroup)objekte.get(pid);
	}

	public Aspect getAspect(String pid) {
		return (Aspect)objekte.get(pid);
	}
}
