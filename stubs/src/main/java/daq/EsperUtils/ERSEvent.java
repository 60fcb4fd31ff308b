/* Stand-in (module stubs/) for the EsperUtils ERS event: one ERS message (or one chained cause
 * of it); an Esper event type as a JavaBean. */
package daq.EsperUtils;

public class ERSEvent {
	private String messageID;
	private String severity;
	private String machineName;
	private String applicationName;
	private String messageTxt;
	private String partitionName;
	private String formattedDate;
	private long issuedDate;
	private String parameters;
	private String qualifiers;
	private boolean chained;
	private ERSEvent chainedMessage;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getMessageTxt() {
		return messageTxt;
	}

	public void setMessageTxt(String messageTxt) {
		this.messageTxt = messageTxt;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}

	public String getFormattedDate() {
		return formattedDate;
	}

	public void setFormattedDate(String formattedDate) {
		this.formattedDate = formattedDate;
	}

	/** Epoch seconds. */
	public long getIssuedDate() {
		return issuedDate;
	}

	public void setIssuedDate(long issuedDate) {
		this.issuedDate = issuedDate;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getQualifiers() {
		return qualifiers;
	}

	public void setQualifiers(String qualifiers) {
		this.qualifiers = qualifiers;
	}

	public boolean isChained() {
		return chained;
	}

	public void setChained(boolean chained) {
		this.chained = chained;
	}

	/** The next cause in the chain; the last event of a chain points to itself. */
	public ERSEvent getChainedMessage() {
		return chainedMessage;
	}

	public void setChainedMessage(ERSEvent chainedMessage) {
		this.chainedMessage = chainedMessage;
	}

	@Override
	public String toString() {
		return "ERSEvent[" + severity + " " + messageID + " " + partitionName + " " + applicationName + "@"
				+ machineName + " " + formattedDate + " '" + messageTxt + "' qualifiers=" + qualifiers
				+ " parameters=" + parameters + (chained ? " chained to " + chainedMessage.getMessageID() : "") + "]";
	}
}
