// Stand-in for the library's Aspect (stubs/).
package de.aldenor.dav.daf.main.config;

public class Aspect extends ConfigurationObject {

	Aspect(DataModel dataModel, String pid) {
		super(dataModel, pid, "typ.aspekt");
	}
}
