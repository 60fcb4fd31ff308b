package ch.cern.tdaq.cassandra.replay;

import java.util.List;

/**
 * One value of a P-BEAST series as OSIRIS gives it: created and last-updated times in
 * microseconds, partition, class, attribute path, object name path and the raw value
 * ("single:TYPE:[...]" or "array:TYPE:N:[...]").
 */
public class ISOsirisEvent {
	private final long timeStampCreated;
	private final long timeStampLastUpdated;
	private final String partitionName;
	private final String className;
	private final List<String> attributeName;
	private final List<String> objectName;
	private final String rawValue;

	/**
	 * @param unused both readers pass null
	 */
	public ISOsirisEvent(long timeStampCreated, long timeStampLastUpdated, String partitionName, String className,
			List<String> attributeName, Object unused, List<String> objectName, String rawValue) {
		this.timeStampCreated = timeStampCreated;
		this.timeStampLastUpdated = timeStampLastUpdated;
		this.partitionName = partitionName;
		this.className = className;
		// The lists are stored as given, not copied, so later changes by the caller show through
		// the getters.
		this.attributeName = attributeName;
		this.objectName = objectName;
		this.rawValue = rawValue;
	}

	public long getTimeStampCreated() {
		return timeStampCreated;
	}

	public long getTimeStampLastUpdated() {
		return timeStampLastUpdated;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public String getClassName() {
		return className;
	}

	public List<String> getAttributeName() {
		return attributeName;
	}

	public List<String> getObjectName() {
		return objectName;
	}

	public String getRawValue() {
		return rawValue;
	}

	@Override
	public String toString() {
		// One line with tab-separated fields in constructor order, leaving out the unused
		// argument. A tab inside a value makes the fields ambiguous.
		return timeStampCreated + "\t" + timeStampLastUpdated + "\t" + partitionName + "\t" + className + "\t" + attributeName + "\t"
				+ objectName + "\t" + rawValue;
	}
}
