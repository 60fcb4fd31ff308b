package ch.cern.tdaq.cassandra.event;

/**
 * Sent by the engine at the stages of its start ("INIT", "DIR", "POST") so that statements can
 * act once the statements of that stage are in place.
 */
public class ConfigurationEvent {

	/**
	 * Fixed at construction; the stage is the event's only data.
	 */
	private final String stage;

	public ConfigurationEvent(String stage) {
		this.stage = stage;
	}

	public String getStage() {
		return stage;
	}
}
