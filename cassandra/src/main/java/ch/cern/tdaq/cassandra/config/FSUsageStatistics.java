package ch.cern.tdaq.cassandra.config;

import daq.EsperUtils.TypedObject;

import java.util.Map;

/**
 * File system usage in percent by mount point, as parsed from the PMG statistics text.
 */
public class FSUsageStatistics {

	private final Map<String, TypedObject> usage;

	public FSUsageStatistics(Map<String, TypedObject> usage) {
		// Stored as given, not copied.
		this.usage = usage;
	}

	public Map<String, TypedObject> getUsage() {
		return usage;
	}

	/** Usage of one mount point (without "/"), or null when it was not reported. */
	public Long getUsage(String mountPoint) {
		TypedObject o = usage.get(mountPoint);
		// The stored value must be a Long; any other type throws ClassCastException.
		return o == null ? null : (Long) o.getValue();
	}

	@Override
	public String toString() {
		return usage.toString();
	}
}
