package ch.cern.tdaq.cassandra.replay;

import java.util.Date;

/**
 * Selects the ERS messages of a run of a partition and user whose ISSUED_WHEN (epoch seconds)
 * lies between the begin and end times.
 */
public class MessageCriteria {
	/**
	 * Both bounds are in epoch seconds; the Date getters multiply by 1000.
	 */
	private long beginTime;
	private long endTime;
	private final Partition partition;
	private final String userName;
	private final Run run;

	public MessageCriteria(long beginTime, long endTime, Partition partition, String userName, Run run) {
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.partition = partition;
		this.userName = userName;
		this.run = run;
	}

	/**
	 * The whole run: from 0 to the last second a Date can hold.
	 */
	public MessageCriteria(Partition partition, String userName, Run run) {
		// Dividing by 1000 keeps endTime * 1000 in getEndTimeDate from overflowing a long.
		this(0, Long.MAX_VALUE / 1000, partition, userName, run);
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Date getBeginTimeDate() {
		// Seconds above Long.MAX_VALUE / 1000 would overflow the millisecond value.
		return new Date(beginTime * 1000);
	}

	public Date getEndTimeDate() {
		return new Date(endTime * 1000);
	}

	public Partition getPartition() {
		return partition;
	}

	public String getUserName() {
		return userName;
	}

	public Run getRun() {
		return run;
	}

	@Override
	public String toString() {
		return "MessageCriteria [partition=" + partition + ", user=" + userName + ", run=" + run
				+ ", begin=" + GMTDateUtils.formatISOGMT(getBeginTimeDate()) + ", end=" + GMTDateUtils.formatISOGMT(getEndTimeDate()) + "]";
	}
}
