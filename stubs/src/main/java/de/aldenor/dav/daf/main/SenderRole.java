// Stand-in for the library's SenderRole (stubs/).
package de.aldenor.dav.daf.main;

public class SenderRole {

	public static SenderRole sender() {
		return new SenderRole();
	}
}
