package ch.cern.tdaq.cassandra.replay;

/**
 * A time-ordered stream of events to replay. Series compare by the time (msec) of their next
 * event, so ReplayManager's priority queue hands out the series whose next event is earliest;
 * a series is taken out of the queue before its next event is removed and put back after.
 */
public abstract class EventSeries implements Comparable<EventSeries> {

	public abstract boolean isEmpty();

	public abstract Object getNextEvent();

	public abstract void removeNextEvent();

	/**
	 * Time of the next event in milliseconds since the epoch.
	 */
	protected abstract long getNextEventTime();

	/**
	 * Called when the next event of this series is the next one replayed.
	 */
	public void hit() {
	}

	/**
	 * Both sides read their next event, so neither series may be empty when they are compared or
	 * queued.
	 */
	@Override
	public int compareTo(EventSeries other) {
		return Long.compare(getNextEventTime(), other.getNextEventTime());
	}
}
