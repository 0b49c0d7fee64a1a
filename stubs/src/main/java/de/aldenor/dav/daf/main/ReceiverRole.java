// Stand-in for the library's ReceiverRole (stubs/).
package de.aldenor.dav.daf.main;

public class ReceiverRole {

	public static ReceiverRole receiver() {
		return new ReceiverRole();
	}
}
