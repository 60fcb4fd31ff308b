/*
 * Writes an OKS directive database holding one directive, AlertsJob4, whose listener has file,
 * database, email and ERS writers, and configures the engine with the writer mask set in world().
 * The first test runs AALEngine.configure() and checks three sinks: the output file, a count in
 * the MySQL alerts table, and captured standard error. The second test builds an AlertListener
 * directly from an email handler and an ERS handler and fires it with a MAIL event. It then looks
 * for the ERS line on standard error and for a new mail in the local mailbox.
 */
package ch.cern.tdaq.cassandra.directive;

import static ch.cern.tdaq.cassandra.TestWorld.*;
import static org.junit.Assert.*;

import ch.cern.tdaq.cassandra.AALEngine;
import ch.cern.tdaq.cassandra.CEPProvider;
import ch.cern.tdaq.cassandra.event.ConfigurationEvent;
import ch.cern.tdaq.cassandra.output.ERSResultHandler;
import ch.cern.tdaq.cassandra.output.MailResultHandler;
import ch.cern.tdaq.cassandra.output.OutputHandler;
import ch.cern.tdaq.cassandra.schema.SAEmail_Helper;
import ch.cern.tdaq.cassandra.schema.SAErs_Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A directive's listener writes each match with its File, Db, Email and Ers writers, under
 * the writer mask "Email=File,Ers=null", with the matched events attached.
 */
public class AlertListenerTest {

	private static final File OUT = new File("AlertsJob4.out");
	private static File db;

	@BeforeClass
	public static void world() throws Exception {
		OUT.delete();
		// The file writer has append set to 0. The ERS writer's qualifiers, SA and test, reappear
		// in braces in the line that emailAndErsWriters expects.
		db = directives(new File(DIR, "alerts.data.xml"), "", "<ref class=\"SADirective\" id=\"AlertsJob4\"/>",
				"<obj class=\"SADirective\" id=\"AlertsJob4\"><rel name=\"epl\" class=\"SADirectiveStatement\" "
						+ "id=\"AlertsJob4_epl\"/><rel name=\"listeners\" num=\"1\"><ref class=\"SAListener\" "
						+ "id=\"AlertsJob4_l\"/></rel></obj>\n<obj class=\"SADirectiveStatement\" id=\"AlertsJob4_epl\">"
						+ "<attr name=\"code\" val=\"select * from ConfigurationEvent(stage = 'DIR')\"/></obj>\n"
						+ "<obj class=\"SAListener\" id=\"AlertsJob4_l\"><attr name=\"severity\" val=\"WARNING\"/>"
						+ "<attr name=\"domain\" val=\"DAQ\"/><attr name=\"message\" val=\"disk full\"/>"
						+ "<attr name=\"action\" val=\"call the expert\"/><attr name=\"eventDetails\" val=\"1\"/>"
						+ "<rel name=\"writers\" num=\"4\"><ref class=\"SAFile\" id=\"f\"/><ref class=\"SADb\" id=\"d\"/>"
						+ "<ref class=\"SAEmail\" id=\"m\"/><ref class=\"SAErs\" id=\"e\"/></rel></obj>\n"
						+ "<obj class=\"SAFile\" id=\"f\"><attr name=\"append\" val=\"0\"/></obj>\n<obj class=\"SADb\" id=\"d\"/>\n"
						+ "<obj class=\"SAEmail\" id=\"m\"><attr name=\"addresses\" num=\"1\"><data val=\"root\"/></attr>"
						+ "<attr name=\"severity\" val=\"WARNING\"/></obj>\n<obj class=\"SAErs\" id=\"e\"><attr "
						+ "name=\"qualifiers\" num=\"2\"><data val=\"SA\"/><data val=\"test\"/></attr>"
						+ "<attr name=\"severity\" val=\"ERROR\"/></obj>\n");
		// Email=File sends the email writer's output to the file writer, and Ers=null drops the
		// ERS writer. That is why writersUnderTheMask expects two alert blocks in the file and no
		// SA ALERT on standard error.
		settings("rdb.config=oksconfig:" + db.getAbsolutePath() + "\ndirective.writer.mask=Email=File,Ers=null\n"
				+ "alert.db.url=jdbc:mysql://127.0.0.1:3306/sa\nalert.db.username=sa\nalert.db.password=sa\n");
	}

	/**
	 * Counts only this directive's rows that have DIR inside an XML element of the details, so
	 * other rows do not disturb the before/after comparison.
	 */
	private static int dbAlerts() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/sa", "sa", "sa");
				ResultSet r = c.createStatement().executeQuery(
						"select count(*) from alerts where name = 'AlertsJob4' and details like '%>DIR<%'")) {
			r.next();
			return r.getInt(1);
		}
	}

	@Test
	public void writersUnderTheMask() throws Exception {
		int before = dbAlerts();
		// Standard error is restored in finally, so an exception from configure() cannot leave it
		// redirected.
		PrintStream err = System.err;
		ByteArrayOutputStream ers = new ByteArrayOutputStream();
		System.setErr(new PrintStream(ers, true));
		try {
			AALEngine.getInstance().configure(); // sends "DIR"
		} finally {
			System.setErr(err);
		}
		// The file writer emptied the file; the email writer, remapped to a file, appends to it.
		String text = Files.readString(OUT.toPath());
		// split returns one piece more than the number of matches only when text follows the last
		// match, because trailing empty pieces are dropped. Under that condition, length - 1
		// counts the alert blocks.
		assertEquals(text, 2, text.split("WARNING AlertsJob4 \\[DAQ\\]: disk full\nSuggested action: call the expert\n"
				+ "  ConfigurationEvent \\{stage=DIR\\}").length - 1);
		assertEquals(before + 1, dbAlerts());
		assertFalse(ers.toString(), ers.toString().contains("SA ALERT"));
	}

	@Test
	public void emailAndErsWriters() throws Exception {
		config.Configuration oks = new config.Configuration("oksconfig:" + db.getAbsolutePath());
		List<OutputHandler> handlers = Arrays.asList(new MailResultHandler(SAEmail_Helper.get(oks, "m"), "AlertsMail"),
				new ERSResultHandler(SAErs_Helper.get(oks, "e"), "AlertsMail"));
		// Only bytes past this length are read later, so older mail cannot pass the check.
		// File.length returns 0 for a missing file.
		File mbox = new File("/var/mail/root");
		long size = mbox.length();
		PrintStream err = System.err;
		ByteArrayOutputStream ers = new ByteArrayOutputStream();
		System.setErr(new PrintStream(ers, true));
		try {
			CEPProvider.getInstance().getEpAdministrator().createEPL("select * from ConfigurationEvent(stage = 'MAIL')")
					.addListener(new AlertListener("AlertsMail", "DAQ", "disk full", "call the expert", "WARNING",
							false, handlers));
			CEPProvider.getInstance().sendEvent(new ConfigurationEvent("MAIL"));
		} finally {
			System.setErr(err);
		}
		assertTrue(ers.toString(), ers.toString().matches(
				"(?s).*ERROR [^\\n]* SA ALERT AlertsMail: disk full, required action: call the expert \\{SA, test\\}.*"));
		String mail = "";
		// Polls every 100 ms for up to about ten seconds, since the mail may land after the event
		// has been handled.
		for (int i = 0; i < 100 && !mail.contains("Subject: SA alert:WARNING: AlertsMail"); i++) {
			Thread.sleep(100);
			mail = mbox.length() > size ? Files.readString(mbox.toPath()).substring((int) size) : "";
		}
		assertTrue(mail, mail.contains("Subject: SA alert:WARNING: AlertsMail") && mail.contains("disk full"));
	}
}
