// Stand-in for the library's ConfigurationObject (stubs/): types, object sets and configuration data
// of an object, as read from the stand-in's network file.
package de.aldenor.dav.daf.main.config;

import de.aldenor.dav.daf.main.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationObject extends SystemObject {

	private final DataModel dataModel;
	private final List<String> typen;
	private final Map<String, List<String>> mengen = new HashMap<>();
	private final Map<String, Map<String, String>> konfigurationsDaten = new HashMap<>();

	ConfigurationObject(DataModel dataModel, String pid, String typen) {
		super(pid);
		this.dataModel = dataModel;
		this.typen = Arrays.asList(typen.split(","));
	}

	/** Menge=pid,pid,... oder atg:Attribut=Wert, wie sie in der Netzdatei stehen. */
	void fuegeHinzu(String angabe) {
		String[] nameWert = angabe.split("=", 2);
		int atgEnde = nameWert[0].indexOf(':');
		if (atgEnde < 0) {
			mengen.put(nameWert[0], Arrays.asList(nameWert[1].split(",")));
		}
		else {
			konfigurationsDaten.computeIfAbsent(nameWert[0].substring(0, atgEnde), atg -> new LinkedHashMap<>())
					.put(nameWert[0].substring(atgEnde + 1), nameWert[1]);
		}
	}

	public boolean isOfType(String typPid) {
		return typen.contains(typPid);
	}

	/** null, wenn das Objekt keine Menge dieses Namens hat. */
	public ObjectSet getObjectSet(String name) throws ConfigurationException {
		List<String> pids = mengen.get(name);
		if (pids == null) {
			return null;
		}
		List<SystemObject> elemente = new ArrayList<>();
		for (String pid : pids) {
			elemente.add(dataModel.getObject(pid));
		}
		return new ObjectSet(elemente);
	}

	public Data getConfigurationData(AttributeGroup atg) throws ConfigurationException {
		Map<String, String> werte = konfigurationsDaten.get(atg.getPid());
		if (werte == null) {
			throw new ConfigurationException("Keine Daten der " + atg.getPid() + " am Objekt " + getPid());
		}
		return new Data(dataModel, new LinkedHashMap<>(werte));
	}
}
