/*
 * Keeps a run's time span and message count as fixed values and turns the epoch-second bounds into
 * Date objects and their Date.toString() text; the runNumber constructor argument is not stored.
 */
package ch.cern.tdaq.cassandra.replay;

import java.util.Date;

/**
 * First and last ISSUED_WHEN (epoch seconds) and the message count of a run.
 */
public class RunStats {
	private final long beginTime;
	private final long endTime;
	private final long messageCount;

	public RunStats(long runNumber, long beginTime, long endTime, long messageCount) {
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.messageCount = messageCount;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Seconds are multiplied by 1000 for the millisecond Date constructor, e.g. 1426350980 gives
	 * 1426350980000 ms, 2015-03-14 16:36:20 GMT.
	 */
	public Date getBeginTimeDate() {
		return new Date(beginTime * 1000);
	}

	public Date getEndTimeDate() {
		return new Date(endTime * 1000);
	}

	/**
	 * Date.toString() formats in the JVM's default time zone, so this text changes with the zone
	 * while getBeginTime() does not.
	 */
	public String getBeginTimeStr() {
		return getBeginTimeDate().toString();
	}

	public String getEndTimeStr() {
		return getEndTimeDate().toString();
	}

	public long getMessageCount() {
		return messageCount;
	}
}
