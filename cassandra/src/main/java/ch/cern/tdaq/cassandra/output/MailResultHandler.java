/*
 * Delivers an alert by e-mail by running the system mail program for the recipients given at
 * construction. write builds the subject from the alert severity and the configured name, pipes
 * the message and suggested action in as the body, and copies the program's output to standard
 * error.
 */
package ch.cern.tdaq.cassandra.output;

import ch.cern.tdaq.cassandra.directive.Alert;
import ch.cern.tdaq.cassandra.schema.SAEmail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailResultHandler implements OutputHandler {
	private static final Log log = LogFactory.getLog(MailResultHandler.class);

	private final String severity;
	private final String name;
	private List<String> recipients;

	public MailResultHandler(SAEmail email, String saName) {
		// Arrays.asList gives a fixed-size list backed by the array, so recipients cannot be added
		// or removed later.
		this.recipients = Arrays.asList(email.get_addresses());
		this.severity = email.get_severity();
		this.name = saName;
	}

	@Override
	public void write(Alert alert) {
		log.info("Sending email...");
		BufferedReader in;
		String msgText = alert.getMessage() + "\n" + "Suggested action: " + alert.getAction();

		log.debug(name + " Sending EMail message " + name + " to " + recipients);

		// mail is run without a shell; the body goes through its standard input
		List<String> command = new ArrayList<String>();
		command.add("/bin/mail");
		command.add("-s");
		// Severity is trimmed, so " high " with name "S" gives "SA alert:high: S".
		command.add("SA alert:" + alert.getSeverity().trim() + ": " + name);
		for (int i = 0; i < recipients.size(); i++) {
			// Empty-string entries are skipped so mail gets no empty address argument.
			if (!"".equals(recipients.get(i))) {
				command.add(recipients.get(i));
			}
		}

		log.trace("Executing " + command);

		try {
			Process child = new ProcessBuilder(command).start();
			OutputStream out = child.getOutputStream();
			out.write((msgText + "\n").getBytes());
			// Closing stdin marks the end of the body. Reading stdout to its end then waits until
			// mail closes it.
			out.close();
			in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			String line;
			while ((line = in.readLine()) != null)
				System.err.println(line);
			in.close();
		} catch (Exception e) {
			log.error("Failed to send email: " + e);
		}
	}
}
