/*
 * Value object for a DE error status that holds a single code (UNBEKANNT, ok, StoerEAK, StoerSM or
 * StoerDe), fixed at construction. isok treats only ok as healthy, and toString names the code for
 * log output.
 */
package de.aldenor.archdatei.archdatei.kzd;

public class TLSDEFehlerStatus {
	private byte zustand;
	public static final byte UNBEKANNT = -1;
	public static final byte ok = 0;
	public static final byte StoerEAK = 1;
	public static final byte StoerSM = 2;
	public static final byte StoerDe = 3;
	
	class IllegalArgumentException extends Exception {
		public IllegalArgumentException(String messageString) {
			super(messageString);
		}
	}
	
	public TLSDEFehlerStatus() {
		this.zustand = TLSDEFehlerStatus.UNBEKANNT;
	}
	
	/**
	 * Only 0 to 3 are stored as given; any other value, such as 5, is reported on the console and
	 * stored as UNBEKANNT.
	 */
	public TLSDEFehlerStatus(int statusWert) {
		if((statusWert != TLSDEFehlerStatus.ok) 
		&& (statusWert != TLSDEFehlerStatus.StoerDe)
		&& (statusWert != TLSDEFehlerStatus.StoerEAK)
		&& (statusWert != TLSDEFehlerStatus.StoerSM) ) {
			System.out.println("Fehler: C'tor TLSDEFehlerStatus: Fehlerhafter Statuswert!");
			this.zustand = TLSDEFehlerStatus.UNBEKANNT;
		}
		else {
			this.zustand = (byte)statusWert;
		}
	}
	
	/**
	 * UNBEKANNT is not ok, so istDeGestoert in DeFehlerHandler reports an unknown status as
	 * disturbed.
	 */
	public boolean isok() {
		return(this.zustand == TLSDEFehlerStatus.ok);		
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("TLSDEFehlerStatus(");
		if(this.zustand == TLSDEFehlerStatus.ok) {
			s.append("ok");
		}
		else if(this.zustand == TLSDEFehlerStatus.StoerEAK) {
			s.append("Störung EAK");
		}
		else if(this.zustand == TLSDEFehlerStatus.StoerSM) {
			s.append("Störung SM");
		}
		else if(this.zustand == TLSDEFehlerStatus.StoerDe) {
			s.append("Störung De");
		}
		else if(this.zustand == TLSDEFehlerStatus.UNBEKANNT) {
			s.append("unbekannt");
		}
		else {
			s.append("Fehler: unerlaubter Zustand!");
		}
		s.append(")");
		return s.toString();
	}
}
