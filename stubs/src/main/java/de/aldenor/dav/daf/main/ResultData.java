// Stand-in for the library's ResultData (stubs/).
package de.aldenor.dav.daf.main;

import de.aldenor.dav.daf.main.config.SystemObject;

/**
 * The public constructor marks the result as not delayed and its source as available. hasData() is
 * false only when data is null.
 */
public class ResultData {

	private final SystemObject object;
	private final DataDescription dataDescription;
	private final long dataTime;
	private final Data data;
	private final boolean delayed;
	private final boolean sourceAvailable;

	public ResultData(SystemObject object, DataDescription dataDescription, long dataTime, Data data) {
		this(object, dataDescription, dataTime, data, false, true);
	}

	ResultData(SystemObject object, DataDescription dataDescription, long dataTime, Data data, boolean delayed, boolean sourceAvailable) {
		this.object = object;
		this.dataDescription = dataDescription;
		this.dataTime = dataTime;
		this.data = data;
		this.delayed = delayed;
		this.sourceAvailable = sourceAvailable;
	}

	public SystemObject getObject() {
		return object;
	}

	public DataDescription getDataDescription() {
		return dataDescription;
	}

	public long getDataTime() {
		return dataTime;
	}

	public Data getData() {
		return data;
	}

	public boolean hasData() {
		return data != null;
	}

	public boolean isSourceAvailable() {
		return sourceAvailable;
	}

	public boolean isDelayedData() {
		return delayed;
	}
}
