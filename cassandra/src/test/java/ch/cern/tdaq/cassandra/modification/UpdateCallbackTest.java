/*
 * Writes a directive database for partition PUPDATE and starts the engine on it through a
 * published RDB cursor. The database holds an initial statement that declares upd_thr, directives
 * upd_a and upd_d, and a third directive that changes from upd_c to upd_b. The file is then
 * rewritten twice while the engine runs, and each time the test polls the Esper administrator
 * until the affected statements appear or vanish. It checks that added, removed and changed
 * directives take effect, and that a directive whose EPL no longer compiles is dropped while the
 * others still fire.
 */
package ch.cern.tdaq.cassandra.modification;

import static ch.cern.tdaq.cassandra.TestWorld.*;
import static org.junit.Assert.*;

import ch.cern.tdaq.cassandra.AALEngine;
import ch.cern.tdaq.cassandra.CEPProvider;

import com.espertech.esper.client.EPAdministrator;

import daq.EsperUtils.ERSEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Live directive update: the directive database served by the RDB stand-in is edited while the
 * engine runs.
 */
public class UpdateCallbackTest {

	private static final String P = "PUPDATE";

	private static void send(String id) {
		ERSEvent e = new ERSEvent();
		e.setMessageID(id);
		CEPProvider.getInstance().sendEvent(e);
	}

	/**
	 * The text before '|' is the list of directive references and the text after it holds the
	 * directive objects. database() splits at that bar, so neither part may contain one.
	 */
	private static String listing(String a, String refs, String more) {
		return "<ref class=\"SADirective\" id=\"upd_a\"/><ref class=\"SADirective\" id=\"upd_d\"/>" + refs + "|"
				+ directive("upd_a", "select * from ERSEvent(messageID='" + a + "')")
				+ directive("upd_d", "select * from ERSEvent(messageID='d') where upd_thr > 0") + more;
	}

	private static void database(String dirs, String init) throws Exception {
		String[] parts = dirs.split("\\|");
		directives(new File(ROOT, P + "/sa.data.xml"),
				"<ref class=\"SAInitialStatement\" id=\"upd_init\"/>", parts[0],
				"<obj class=\"SAInitialStatement\" id=\"upd_init\"><attr name=\"code\" val=\"" + init + "\"/></obj>\n"
						+ parts[1]);
	}

	@Test
	public void changesTakeEffectWithoutRestart() throws Exception {
		clean(P);
		for (String d : new String[] { "upd_a", "upd_b", "upd_c", "upd_d" }) {
			// The output files of all four directives are removed so that upd_d.out and the other
			// outputs start empty for this run.
			new File(d + ".out").delete();
		}
		database(listing("one", "<ref class=\"SADirective\" id=\"upd_c\"/>",
				directive("upd_c", "select * from ERSEvent(messageID='c')")), "create variable int upd_thr = 5");
		publish(P, "rdb/cursor", "RDB", "time=1\nfile=sa.data.xml");
		settings("rdb.config=rdbconfig:RDB@" + P);
		AALEngine.getInstance().configure();
		AALEngine.getInstance().start();
		EPAdministrator admin = CEPProvider.getInstance().getEpAdministrator();
		assertNotNull(admin.getStatement("upd_c_epl"));

		Thread.sleep(1100);
		String changed = listing("two", "<ref class=\"SADirective\" id=\"upd_b\"/>",
				directive("upd_b", "select * from ERSEvent(messageID='b')"))
				.replace("alert of upd_d", "changed alert of upd_d");
		database(changed, "create variable int upd_thr = 7");
		// Polls for up to about five seconds, using the statement of the newly added directive as
		// the sign that the update was applied.
		for (int i = 0; i < 50 && admin.getStatement("upd_b_epl") == null; i++) {
			Thread.sleep(100);
		}

		assertNotNull(admin.getStatement("upd_b_epl"));
		assertNull(admin.getStatement("upd_c_epl"));
		// A declaration that a directive uses is declared again with its new value
		assertEquals(7, CEPProvider.getInstance().getEpRuntime().getVariableValue("upd_thr"));
		send("one");
		send("two");
		send("b");
		send("d");
		assertEquals(1, alerts("upd_a", 1));
		assertEquals(1, alerts("upd_b", 1));
		assertTrue(Files.readAllLines(new File("upd_d.out").toPath()).get(0).contains("changed alert of upd_d"));

		// An EPL that does not compile is logged; the other directives keep working
		Thread.sleep(1100);
		// messageID== makes upd_a's EPL invalid, so its statement is expected to disappear while
		// upd_b keeps counting.
		database(changed.replace("messageID='two'", "messageID=="), "create variable int upd_thr = 7");
		for (int i = 0; i < 50 && admin.getStatement("upd_a_epl") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(admin.getStatement("upd_a_epl"));
		send("b");
		assertEquals(2, alerts("upd_b", 2));
	}
}
