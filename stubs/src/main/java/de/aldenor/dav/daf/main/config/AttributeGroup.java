// Stand-in for the library's AttributeGroup (stubs/): its attributes, time attributes marked.
package de.aldenor.dav.daf.main.config;

import java.util.ArrayList;
import java.util.List;

public class AttributeGroup extends ConfigurationObject {

	private final List<String> attribute = new ArrayList<>();
	private final List<String> zeitAttribute = new ArrayList<>();

	/** Attributangaben aus der Netzdatei: Name, oder Name:zeit fuer eine Zeitangabe in Millisekunden. */
	AttributeGroup(DataModel dataModel, String pid, List<String> angaben) {
		super(dataModel, pid, "typ.attributgruppe");
		for (String angabe : angaben) {
			String name = angabe.replace(":zeit", "");
			attribute.add(name);
			if (!name.equals(angabe)) {
				zeitAttribute.add(name);
			}
		}
	}

	public List<String> getAttributeNames() {
		return attribute;
	}

	public boolean isTimeAttribute(String name) {
		return zeitAttribute.contains(name);
	}
}
