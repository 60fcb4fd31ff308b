package ch.cern.tdaq.cassandra.replay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One row of ATLAS_LOG_MESSG.LOG_MESSAGES (the 15 columns ERSLogService.SelectMessages reads).
 * ISSUED_WHEN is in epoch seconds.
 * <p>
 * CHAINED_MSGS holds the chained causes, one line each (separated by '\n'), outermost cause
 * first; a line has the tab-separated fields MSG_ID, MACHINE_NAME, APPLICATION_NAME, ISSUED_WHEN,
 * SEVERITY, MSG_TEXT, PARAM, OPT_PARAM, QUALIFIERS (missing trailing fields are null). A cause
 * takes PART_ID, PARTITION_NAME, USER_NAME, SESSION_ID and LOGGED_WHEN from its message, and the
 * lines after it as its own chained causes. NULL or empty: no cause.
 */
public class ERSMessage {
	private final long partId;
	private final String partitionName;
	private final String userName;
	private final long sessionId;
	private final String messageId;
	private final String machineName;
	private final String applicationName;
	private final long issuedWhen;
	private final String severity;
	private final String msgText;
	private final String param;
	private final String chainedMsgs;
	private final String loggedWhen;
	private final String optionalParameters;
	private final String qualifiers;

	public ERSMessage(long partId, String partitionName, String userName, long sessionId, String messageId, String machineName,
			String applicationName, long issuedWhen, String severity, String msgText, String param, String chainedMsgs,
			String loggedWhen, String optionalParameters, String qualifiers) {
		this.partId = partId;
		this.partitionName = partitionName;
		this.userName = userName;
		this.sessionId = sessionId;
		this.messageId = messageId;
		this.machineName = machineName;
		this.applicationName = applicationName;
		this.issuedWhen = issuedWhen;
		this.severity = severity;
		this.msgText = msgText;
		this.param = param;
		this.chainedMsgs = chainedMsgs;
		this.loggedWhen = loggedWhen;
		this.optionalParameters = optionalParameters;
		this.qualifiers = qualifiers;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public long getIssuedWhen() {
		return issuedWhen;
	}

	public String getIssuedWhenFormatted() {
		// issuedWhen is in seconds and Date takes milliseconds, so 1500 becomes 1,500,000. The
		// product is computed as a long.
		return GMTDateUtils.formatISOGMT(new Date(issuedWhen * 1000));
	}

	public String getSeverity() {
		return severity;
	}

	public String getMsgText() {
		return msgText;
	}

	public String getOptionalParameters() {
		return optionalParameters;
	}

	public String getQualifiers() {
		return qualifiers;
	}

	/**
	 * The causes parsed from CHAINED_MSGS, outermost first.
	 */
	public List<ERSMessage> getChainedMsgs() {
		List<ERSMessage> causes = new ArrayList<ERSMessage>();
		if (chainedMsgs == null || chainedMsgs.isEmpty())
			return causes;
		// Limit 2 splits off only the first line and keeps the rest for the cause's own chain. For
		// example, "a\nb\nc" gives "a" and "b\nc".
		String[] lines = chainedMsgs.split("\n", 2);
		// The -1 keeps trailing empty fields, and copyOf pads to 9 with null. f[3] must be present
		// and numeric, or parsing throws.
		String[] f = Arrays.copyOf(lines[0].split("\t", -1), 9);
		ERSMessage cause = new ERSMessage(partId, partitionName, userName, sessionId, f[0], f[1], f[2], Long.parseLong(f[3].trim()),
				f[4], f[5], f[6], lines.length > 1 ? lines[1] : null, loggedWhen, f[7], f[8]);
		causes.add(cause);
		// Recursion adds one cause per line, giving a flat list with the outermost cause first.
		causes.addAll(cause.getChainedMsgs());
		return causes;
	}
}
