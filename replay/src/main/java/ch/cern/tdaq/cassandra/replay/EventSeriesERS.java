package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ERSEvent;

import java.util.Queue;

/**
 * The ERS events of one message criteria, in archive (ISSUED_WHEN) order. The partition
 * configuration of the criteria is loaded by ReplayManager; the series only holds the events.
 */
public class EventSeriesERS extends EventSeries {
	private final Queue<ERSEvent> events;

	public EventSeriesERS(Queue<ERSEvent> events, String oksDataFileName, MessageCriteria criteria, config.Configuration oksConfig) {
		this.events = events;
	}

	public static long getTimingAsMsec(ERSEvent event) {
		// The issued date is taken as seconds and turned into milliseconds. For example, 1500
		// becomes 1,500,000.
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
		// Only valid while the series is not empty, since peek then returns null.
		return getTimingAsMsec(events.peek());
	}
}
