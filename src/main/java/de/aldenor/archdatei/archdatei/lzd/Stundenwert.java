package de.aldenor.archdatei.archdatei.lzd;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A GregorianCalendar in the default time zone, always floored to the full hour at construction.
 * The add methods change this object in place.
 */
public class Stundenwert extends GregorianCalendar {
	/**
	 * Initialisiert einen Stundenwert aufgrund des uebergebenen Zeitstempels
	 * @param time Zeitpunkt von dem aus der Stundenwert mit allen Eigenschaften (Zonen, etc.) abgeleitet
	 * werden soll
	 */
	public Stundenwert(long time) {
		super();
		this.init(time);
	}

	/**
	 * Initialisiert einen Stundenwert; mit shift wird der Zeitpunkt vorher um 29 Minuten verschoben
	 */
	public Stundenwert(long time, boolean shift) {
		// Adding 29 min before flooring rounds to the nearest hour: 10:31 becomes 11:00, but 10:30
		// becomes 10:00.
		super();
		if(shift) this.init(time+(29*60*1000));
		else this.init(time);
	}

	private void init(long time) {
		this.setTime(new Date(time));
		this.set(Calendar.MINUTE, 0);
		this.set(Calendar.SECOND, 0);
		this.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Zieht 1 Stunde ab
	 * @return diesen Stunden Wert
	 */
	public Stundenwert subtractOneHour() {
		this.add(Calendar.HOUR_OF_DAY, -1);
		return this;
	}

	/**
	 * Fuegt 1 Stunde hinzu
	 * @return diesen Stunde Wert
	 */
	private Stundenwert addOneHour() {
		this.add(Calendar.HOUR_OF_DAY, 1);
		return this;
	}
	
	/**
	 * Addiert 30min zu diesem Stundenwert
	 * @return diesen Stunden Wert
	 */
	public Stundenwert addHalfHour() {
		this.add(Calendar.MINUTE, 30);
		return this;
	}

	/**
	 * Addiert 45min zu diesem Stundenwert
	 * @return diesen Stunden Wert
	 */
	public Stundenwert addThreeQuarterHour() {
		this.add(Calendar.MINUTE, 45);
		return this;
	}

	/**
	 * Liefert den Stundenwert, der um 1 Stunde vor dem aktuellen liegt
	 * @return einen Stundenwert, der eine Stunde vor dem aktuellen liegt
	 */
	public Stundenwert getHourBefore() {
		// Works on a copy, so this object stays unchanged.
		return new Stundenwert(this.getTimeInMillis()).subtractOneHour();
	}

	/**
	 * Liefert den Stundenwert, der um 1 Stunde nach dem aktuellen liegt
	 * @return einen Stundenwert, der eine Stunde nach dem aktuellen liegt
	 */
	public Stundenwert getHourAfter() {
		return new Stundenwert(this.getTimeInMillis()).addOneHour();
	}

}
