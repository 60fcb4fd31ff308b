/*
 * Stand-in (module stubs/) for the ERS logger: reports issues on standard error, as ERS does by
 * default: "SEVERITY yyyy-MMM-dd HH:mm:ss,SSS [id] text {qualifiers}", then one "was caused by"
 * line per chained cause. debug(level, text) prints when level <= TDAQ_ERS_DEBUG_LEVEL (default 0).
 */
package ers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	public static void debug(int level, String message) {
		String max = System.getenv("TDAQ_ERS_DEBUG_LEVEL");
		if (level <= (max == null ? 0 : Integer.parseInt(max.trim()))) {
			System.err.println("DEBUG_" + level + " " + date(System.currentTimeMillis()) + " " + message);
		}
	}

	public static void error(Throwable t) {
		if (t instanceof Issue) {
			error((Issue) t);
		} else {
			print("ERROR", System.currentTimeMillis(), t.getClass().getName(), t.getMessage(), "", t.getCause());
		}
	}

	public static void log(Issue issue) {
		report(Severity.LOG, issue);
	}

	public static void info(Issue issue) {
		report(Severity.INFORMATION, issue);
	}

	public static void warning(Issue issue) {
		report(Severity.WARNING, issue);
	}

	public static void error(Issue issue) {
		report(Severity.ERROR, issue);
	}

	public static void fatal(Issue issue) {
		report(Severity.FATAL, issue);
	}

	private static void report(Severity severity, Issue issue) {
		issue.setSeverity(severity);
		print(severity.name(), issue.time(), issue.getId(), issue.getMessage(), qualifiers(issue), issue.getCause());
	}

	private static String qualifiers(Issue issue) {
		return issue.qualifiers().isEmpty() ? "" : " {" + String.join(", ", issue.qualifiers()) + "}";
	}

	private static void print(String severity, long time, String id, String text, String qualifiers, Throwable cause) {
		StringBuilder b = new StringBuilder(severity + " " + date(time) + " [" + id + "] " + text + qualifiers);
		for (; cause != null; cause = cause.getCause()) {
			b.append("\n\twas caused by: ");
			if (cause instanceof Issue) {
				Issue i = (Issue) cause;
				b.append(i.severity() + " " + date(i.time()) + " [" + i.getId() + "] " + i.getMessage() + qualifiers(i));
			} else {
				b.append("[" + cause.getClass().getName() + "] " + cause.getMessage());
			}
		}
		System.err.println(b);
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss,SSS").format(new Date(time));
	}
}
