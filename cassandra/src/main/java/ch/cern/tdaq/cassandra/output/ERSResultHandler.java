package ch.cern.tdaq.cassandra.output;

import ch.cern.tdaq.cassandra.directive.Alert;
import ch.cern.tdaq.cassandra.schema.SAErs;

/**
 * Reports each alert as an ERS issue carrying the writer's qualifiers, at the writer's severity
 * (FATAL, ERROR, WARNING or INFORMATION; any other value is logged at the LOG level).
 */
public class ERSResultHandler implements OutputHandler {

	private final String[] qualifiers;
	private final String severity;
	private final String name;

	public ERSResultHandler(SAErs ers, String listenerName) {
		// Qualifiers and severity are read once, when the handler is built.
		this.qualifiers = ers.get_qualifiers();
		this.severity = ers.get_severity();
		this.name = listenerName;
	}

	@Override
	public void write(Alert alert) {
		// The issue carries the listener name, the alert's message and the alert's action.
		SAIssue issue = new SAIssue(name, alert.getMessage(), alert.getAction());
		for (String q : qualifiers) {
			issue.addQualifier(q);
		}
		// Case and surrounding blanks are ignored, so " warning " selects WARNING.
		switch (severity.trim().toUpperCase()) {
		case "FATAL":
			ers.Logger.fatal(issue);
			break;
		case "ERROR":
			ers.Logger.error(issue);
			break;
		case "WARNING":
			ers.Logger.warning(issue);
			break;
		case "INFORMATION":
			ers.Logger.info(issue);
			break;
		default:
			ers.Logger.log(issue);
		}
	}
}
