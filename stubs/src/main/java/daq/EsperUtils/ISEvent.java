/* Stand-in (module stubs/) for the EsperUtils IS event: one operation on an IS information
 * object, with the object's attributes; an Esper event type as a JavaBean. */
package daq.EsperUtils;

import java.util.Map;

public class ISEvent {
	public enum OP { CREATE, UPDATE, DELETE, SUBSCRIBE }

	private final OP operation;
	private final String server;
	private final String name;
	private final String type;
	private final long timeMicro;
	private final long timeCreation = System.currentTimeMillis();
	private final Map<String, TypedObject> attributes;
	private final String partitionName;

	/** name is the full name "server.object"; timeMicro the IS time of the object (microseconds). */
	public ISEvent(OP op, String server, String name, String type, long timeMicro,
			Map<String, TypedObject> attributes, String partitionName) {
		this.operation = op;
		this.server = server;
		this.name = name;
		this.type = type;
		this.timeMicro = timeMicro;
		this.attributes = attributes;
		this.partitionName = partitionName;
	}

	public OP getOperation() {
		return operation;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public String getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public long getTimeMicro() {
		return timeMicro;
	}

	/** When this event was built, epoch milliseconds. */
	public long getTimeCreation() {
		return timeCreation;
	}

	public Map<String, TypedObject> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return "ISEvent[" + operation + " " + partitionName + " " + name + " (" + type + ") t=" + timeMicro + " "
				+ attributes + "]";
	}
}
