package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ERSEvent;

import java.util.Queue;

/**
 * The ERS events of one message criteria, in archive (ISSUED_WHEN) order, with the partition
 * configuration file loaded for them.
 */
public class EventSeriesERS extends EventSeries {
	private final Queue<ERSEvent> events;
	private final String oksDataFileName;
	private final MessageCriteria criteria;
	private final config.Configuration oksConfig;

	public EventSeriesERS(Queue<ERSEvent> events, String oksDataFileName, MessageCriteria criteria, config.Configuration oksConfig) {
		this.events = events;
		this.oksDataFileName = oksDataFileName;
		this.criteria = criteria;
		this.oksConfig = oksConfig;
	}

	public static long getTimingAsMsec(ERSEvent event) {
		return event.getIssuedDate() * 1000;
	}

	@Override
	public boolean isEmpty() {
		return events.isEmpty();
	}

	@Override
	public Object getNextEvent() {
		return events.peek();
	}

	@Override
	public void removeNextEvent() {
		events.remove();
	}

	@Override
	protected long getNextEventTime() {
		return getTimingAsMsec(events.peek());
	}

	@Override
	public String toString() {
		return "EventSeriesERS [" + criteria + ", configuration " + oksDataFileName + (oksConfig == null ? " not loaded" : "") + "]";
	}
}
