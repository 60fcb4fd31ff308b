package ch.cern.tdaq.cassandra.replay;

/**
 * A partition of the ERS archive (PARTITION_IDS): its name and numeric identifier.
 */
public class Partition {
	private final String name;
	private final long id;

	public Partition(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		// For example, name "p" and id 7 give "p (7)".
		return name + " (" + id + ")";
	}
}
