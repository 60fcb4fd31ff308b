/*
 * Turns an Alert into one string in the requested Format. XML and HTML escape every field through
 * esc, while the default branch, taken for TEXT, writes the raw text. Each attached event follows
 * the fields with its type name and each property name and value, and value renders arrays element
 * by element.
 */
package ch.cern.tdaq.cassandra.output;

import ch.cern.tdaq.cassandra.directive.Alert;

import com.espertech.esper.client.EventBean;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Gives an alert as text (for files and mail), XML (for JMS topics and the database) or an HTML
 * fragment (for the RSS queues). The events attached to the alert follow its fields, each with its
 * type name and every property value.
 */
public class AlertFormatter {

	private AlertFormatter() {}

	public static String decodeAlert(Alert alert, Format format) {
		// A new SimpleDateFormat is made on each call because that class keeps state while
		// formatting. The time is rendered in the JVM's default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(alert.getTime());
		// A null event array from the builder is treated as no events, so the three loops below
		// need no null check.
		EventBean[] events = alert.getEvents() == null ? new EventBean[0] : alert.getEvents();
		StringBuilder s = new StringBuilder();
		switch (format) {
		case XML:
			s.append("<alert><name>").append(esc(alert.getName())).append("</name><domain>")
					.append(esc(alert.getDomain())).append("</domain><severity>").append(esc(alert.getSeverity()))
					.append("</severity><time>").append(time).append("</time><message>")
					.append(esc(alert.getMessage())).append("</message><action>").append(esc(alert.getAction()))
					.append("</action>");
			for (EventBean e : events) {
				s.append("<event type=\"").append(esc(e.getEventType().getName())).append("\">");
				for (String p : e.getEventType().getPropertyNames()) {
					s.append("<property name=\"").append(esc(p)).append("\">").append(esc(value(e, p)))
							.append("</property>");
				}
				s.append("</event>");
			}
			s.append("</alert>");
			break;
		case HTML:
			s.append("<h3>[").append(esc(alert.getSeverity())).append("] ").append(esc(alert.getName()))
					.append("</h3>\n<p>Domain: ").append(esc(alert.getDomain())).append("<br/>Time: ").append(time)
					.append("</p>\n<p>").append(esc(alert.getMessage())).append("</p>\n<p>Suggested action: ")
					.append(esc(alert.getAction())).append("</p>\n");
			for (EventBean e : events) {
				s.append("<table border=\"1\"><tr><th colspan=\"2\">").append(esc(e.getEventType().getName()))
						.append("</th></tr>");
				for (String p : e.getEventType().getPropertyNames()) {
					s.append("<tr><td>").append(esc(p)).append("</td><td>").append(esc(value(e, p)))
							.append("</td></tr>");
				}
				s.append("</table>\n");
			}
			break;
		default:
			s.append(time).append(" ").append(alert.getSeverity()).append(" ").append(alert.getName())
					.append(" [").append(alert.getDomain()).append("]: ").append(alert.getMessage())
					.append("\nSuggested action: ").append(alert.getAction()).append("\n");
			for (EventBean e : events) {
				s.append("  ").append(e.getEventType().getName()).append(" {");
				String[] names = e.getEventType().getPropertyNames();
				for (int i = 0; i < names.length; i++) {
					s.append(i == 0 ? "" : ", ").append(names[i]).append("=").append(value(e, names[i]));
				}
				s.append("}\n");
			}
		}
		return s.toString();
	}

	/** Array values are given element by element rather than as the array's identity. */
	private static String value(EventBean e, String property) {
		// Wrapping the value in a one-element array lets deepToString handle scalars and nested
		// arrays alike, and the outer brackets are then cut off. For example, int[]{1, 2} gives
		// "[[1, 2]]" and then "[1, 2]", "x" gives "x", and null gives "null".
		String v = Arrays.deepToString(new Object[] { e.get(property) });
		return v.substring(1, v.length() - 1);
	}

	private static String esc(Object o) {
		// The & is replaced first so that the ampersands of the entities added after it are not
		// escaped again. For example, a<b&c becomes a&lt;b&amp;c, and null becomes the text null.
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
