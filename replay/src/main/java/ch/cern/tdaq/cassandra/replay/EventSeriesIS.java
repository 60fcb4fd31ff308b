package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ISEvent;

/**
 * The IS events of one OSIRIS reader, through its tracker. While its events are replayed, the
 * tracker is the one ISReader answers from.
 */
public class EventSeriesIS extends EventSeries {
	private final ISOsirisEventTracker tracker;

	public EventSeriesIS(ISOsirisEventTracker tracker) {
		this.tracker = tracker;
	}

	public static long getTimingAsMsec(ISEvent event) {
		// Integer division drops the remainder, so 1,234,567 microseconds becomes 1,234
		// milliseconds.
		return event.getTimeMicro() / 1000;
	}

	@Override
	public boolean isEmpty() {
		return tracker.peekNextISEvent() == null;
	}

	@Override
	public Object getNextEvent() {
		return tracker.peekNextISEvent();
	}

	@Override
	public void removeNextEvent() {
		tracker.nextISEvent();
	}

	@Override
	protected long getNextEventTime() {
		return getTimingAsMsec(tracker.peekNextISEvent());
	}

	@Override
	public void hit() {
		// Later ISReader lookups answer from this tracker's state until another series is hit.
		ISReader.setInstance(tracker);
	}
}
