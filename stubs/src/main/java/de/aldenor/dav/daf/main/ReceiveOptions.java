// Stand-in for the library's ReceiveOptions (stubs/): delayed() receives delayed data too.
package de.aldenor.dav.daf.main;

public class ReceiveOptions {

	final boolean nachgelieferte;

	private ReceiveOptions(boolean nachgelieferte) {
		this.nachgelieferte = nachgelieferte;
	}

	public static ReceiveOptions normal() {
		return new ReceiveOptions(false);
	}

	public static ReceiveOptions delayed() {
		return new ReceiveOptions(true);
	}
}
