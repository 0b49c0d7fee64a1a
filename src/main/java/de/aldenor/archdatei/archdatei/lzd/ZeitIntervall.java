/*
 * Keeps a span of whole hours between a first and a last Stundenwert, which merge grows one hour
 * at a time.
 */
package de.aldenor.archdatei.archdatei.lzd;

/**
 * 
 * Verwaltet die Start- und Endezeit eines Zeitintervalls
 */
public class ZeitIntervall {
	private Stundenwert firstHour;
	private Stundenwert lastHour;
	
	public ZeitIntervall(Stundenwert first) {
		firstHour = first;
		lastHour = first;
	}
	
	/**
	 * Both times are cut to the full hour and put in order, so the arguments may come in either
	 * order.
	 */
	public ZeitIntervall(long first, long last) {
		if(first < last) {
			firstHour = new Stundenwert(first);
			lastHour = new Stundenwert(last);
		}
		else{
			firstHour = new Stundenwert(last);
			lastHour = new Stundenwert(first);
		}
	}
	
	public long getFirstInMillis() {
		return firstHour.getTimeInMillis();
	}
	
	/**
	 * First 10:00 and last 13:00 give 3 + 1 = 4.
	 */
	public int getAnzahl() {
		// +1, da firstHour und lastHour mitzaehlen.
		return (int) ((lastHour.getTimeInMillis() - firstHour.getTimeInMillis()) / 3600000 + 1);
	}
	
	/**
	 * True when the value lies between one hour before first and one hour after last, both ends
	 * included.
	 */
	public boolean nextTo(Stundenwert stundenwert) {
		if((firstHour.getHourBefore().after(stundenwert)) || (lastHour.getHourAfter().before(stundenwert)))
			return false;
		else
			return true;
	}
	
	/**
	 * A value already inside the span changes nothing; otherwise the passed object itself, not a
	 * copy, becomes the new end.
	 */
	public void merge(Stundenwert stundenwert) {
		if(nextTo(stundenwert)) {
			if(firstHour.after(stundenwert)) firstHour = stundenwert;
			else if (lastHour.before(stundenwert)) lastHour = stundenwert; 
		}
	}

}
