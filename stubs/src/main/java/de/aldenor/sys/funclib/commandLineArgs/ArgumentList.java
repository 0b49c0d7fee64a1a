// Stand-in for the library's ArgumentList (stubs/): reads call parameters of the form -name=wert.
package de.aldenor.sys.funclib.commandLineArgs;

import java.io.File;

public class ArgumentList {

	private final String[] argumente;

	public ArgumentList(String[] argumente) {
		this.argumente = argumente;
	}

	/**
	 * nameUndVorgabe hat die Form "-name=vorgabe": geliefert wird der Wert von -name aus dem Aufruf,
	 * sonst die Vorgabe.
	 */
	public Argument fetchArgument(String nameUndVorgabe) {
		int trenner = nameUndVorgabe.indexOf('=') + 1;
		String name = nameUndVorgabe.substring(0, trenner);
		String wert = nameUndVorgabe.substring(trenner);
		for (String argument : argumente) {
			if (argument.startsWith(name)) {
				wert = argument.substring(trenner);
			}
		}
		return new Argument(name, wert);
	}

	public static class Argument {

		private final String name;
		private final String wert;

		Argument(String name, String wert) {
			this.name = name;
			this.wert = wert;
		}

		public String asString() {
			return wert;
		}

		public File asFile() {
			return new File(wert);
		}

		/**
		 * IllegalArgumentException, wenn der Wert keine Zahl ist oder ausserhalb von min..max liegt.
		 */
		public int intValueBetween(int min, int max) {
			try {
				int zahl = Integer.parseInt(wert);
				if (min <= zahl && zahl <= max) {
					return zahl;
				}
			}
			catch (NumberFormatException e) {
			}
			throw new IllegalArgumentException("Aufrufparameter " + name + wert + ": erwartet wird eine Zahl von " + min + " bis " + max);
		}
	}
}
