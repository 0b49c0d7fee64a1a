// Stand-in for the library's DataDescription (stubs/): attribute group and aspect, matched by pid.
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;

public class DataDescription {

	private final AttributeGroup attributeGroup;
	private final Aspect aspect;

	public DataDescription(AttributeGroup attributeGroup, Aspect aspect) {
		this.attributeGroup = attributeGroup;
		this.aspect = aspect;
	}

	public AttributeGroup getAttributeGroup() {
		return attributeGroup;
	}

	public Aspect getAspect() {
		return aspect;
	}

	/** Das Testnetz kennt nur die Simulationsvariante 0. */
	public short getSimulationVariant() {
		return 0;
	}

	/** atg:asp, wie im Telegramm. */
	public String toString() {
		return attributeGroup.getPid() + ":" + aspect.getPid();
	}
}
