/* Stand-in (module stubs/) for the EsperUtils event factory: IS notifications and ERS issues
 * turned into the Esper events ISEvent and ERSEvent. */
package daq.EsperUtils;

import ers.Issue;

import ipc.Partition;

import is.InfoEvent;
import is.InfoNotCompatibleException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class Events {

	/** The attributes become TypedObjects (arrays stay Java arrays); the name is "server.object". */
	public static ISEvent createISEvent(ISEvent.OP op, InfoEvent info, Partition partition, String server)
			throws CepException.InvalidEventException {
		Map<String, TypedObject> attributes = new TreeMap<String, TypedObject>();
		try {
			for (Map.Entry<String, Object> e : info.getAttributes().entrySet()) {
				attributes.put(e.getKey(), new TypedObject(e.getValue()));
			}
		} catch (InfoNotCompatibleException e) {
			throw new CepException.InvalidEventException("Cannot read IS object " + info.getName(), e);
		}
		return new ISEvent(op, server, info.getName(), info.getType().getName(), info.getTime(), attributes,
				partition.getName());
	}

	/**
	 * One ERSEvent for the issue, then one for each chained cause; each is linked to the next by
	 * setChainedMessage, the last one to itself (as replay.ERSAdapter does).
	 */
	public static List<ERSEvent> createERSEvent(Issue issue, String partition) {
		List<ERSEvent> events = new ArrayList<ERSEvent>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		ERSEvent previous = null;
		for (Throwable t = issue; t instanceof Issue; t = t.getCause()) {
			Issue i = (Issue) t;
			ERSEvent event = new ERSEvent();
			event.setMessageID(i.getId());
			event.setSeverity(i.severity().name());
			event.setMachineName(i.context().host_name());
			event.setApplicationName(i.context().application_name());
			event.setMessageTxt(i.getMessage());
			event.setPartitionName(partition);
			event.setFormattedDate(format.format(new Date(i.time())));
			event.setIssuedDate(i.time() / 1000);
			StringBuilder parameters = new StringBuilder();
			for (Map.Entry<String, String> p : i.parameters().entrySet()) {
				parameters.append(parameters.length() == 0 ? "" : ",").append(p.getKey()).append('=').append(p.getValue());
			}
			event.setParameters(parameters.toString());
			event.setQualifiers(String.join(",", i.qualifiers()));
			event.setChained(i.getCause() instanceof Issue);
			event.setChainedMessage(event);
			if (previous != null) {
				previous.setChainedMessage(event);
			}
			events.add(event);
			previous = event;
		}
		return events;
	}
}
