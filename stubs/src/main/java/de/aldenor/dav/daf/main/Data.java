// Stand-in for the library's Data (stubs/): attribute values by name, as text. Numbers carry no
// scaling, time values are milliseconds, a reference value is the pid of its object.
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.Map;

/**
 * Each item that getItem returns shares the same value map, so set and setMillis write into the
 * parent Data. Reads go through wert(), which throws IllegalStateException for a missing value.
 * Numbers are parsed as long and then cast down.
 */
public class Data {

	private final DataModel dataModel;
	final Map<String, String> werte;
	private final String name;

	public Data(DataModel dataModel, Map<String, String> werte) {
		this(dataModel, werte, null);
	}

	private Data(DataModel dataModel, Map<String, String> werte, String name) {
		this.dataModel = dataModel;
		this.werte = werte;
		this.name = name;
	}

	public Data getItem(String name) {
		return new Data(dataModel, werte, name);
	}

	public NumberValue getScaledValue(String name) {
		return getItem(name).asScaledValue();
	}

	public NumberValue getUnscaledValue(String name) {
		return getItem(name).asScaledValue();
	}

	public TimeValue getTimeValue(String name) {
		return getItem(name).asTimeValue();
	}

	public ReferenceValue getReferenceValue(String name) {
		return getItem(name).new ReferenceValue();
	}

	public NumberValue asScaledValue() {
		return new NumberValue();
	}

	public TimeValue asTimeValue() {
		return new TimeValue();
	}

	/** IllegalStateException, wenn das Attribut keinen Wert hat. */
	private String wert() {
		String wert = werte.get(name);
		if (wert == null) {
			throw new IllegalStateException("Attribut " + name + " hat keinen Wert");
		}
		return wert;
	}

	public String toString() {
		return werte.toString();
	}

	public class NumberValue {

		public int intValue() {
			return (int)Long.parseLong(wert());
		}

		public short shortValue() {
			return (short)Long.parseLong(wert());
		}

		public void set(long zahl) {
			werte.put(name, String.valueOf(zahl));
		}
	}

	public class TimeValue {

		public long getSeconds() {
			return Long.parseLong(wert()) / 1000;
		}

		public void setMillis(long millis) {
			werte.put(name, String.valueOf(millis));
		}
	}

	public class ReferenceValue {

		public SystemObject getSystemObject() {
			return dataModel.getObject(wert());
		}
	}
}
