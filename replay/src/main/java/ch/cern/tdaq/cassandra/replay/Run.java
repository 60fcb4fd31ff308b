package ch.cern.tdaq.cassandra.replay;

import java.util.Date;

/**
 * A run of the ERS archive (METADATA): number, TIMESTAMP in epoch seconds, partition identifier,
 * and the configuration schema "CONFIGSCHEMA.CONFIGDATA" filled from the run-number database.
 */
public class Run {
	private final long runNumber;
	private final long timestamp;
	private final long partitionId;
	private String configSchema;

	public Run(long runNumber, long timestamp, long partitionId) {
		this.runNumber = runNumber;
		this.timestamp = timestamp;
		this.partitionId = partitionId;
	}

	public long getRunNumber() {
		return runNumber;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * TIMESTAMP is in epoch seconds and Date takes milliseconds, so 1426350979 becomes
	 * 1426350979000.
	 */
	public Date getTimestampAsDate() {
		return new Date(timestamp * 1000);
	}

	public String getConfigSchema() {
		return configSchema;
	}

	public void setConfigSchema(String configSchema) {
		this.configSchema = configSchema;
	}

	@Override
	public String toString() {
		// configSchema stays null until setConfigSchema is called, and then prints as "schema
		// null".
		return runNumber + " (partition " + partitionId + ", schema " + configSchema + ")";
	}
}
