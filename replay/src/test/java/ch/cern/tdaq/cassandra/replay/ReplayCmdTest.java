/*
 * Runs the command-line tool AALReplayCmd.main in the same JVM against the archived run that
 * Archive sets up, and checks what each subcommand prints. world() fills the archive, the P-BEAST
 * series file, the configuration cache and the settings once, before any test. run() swaps
 * System.out and System.err for in-memory streams, restores them even if main throws, and returns
 * standard output with log lines removed. listings() checks the release, partition, user, run and
 * run-info subcommands, including their empty output for unknown names. runEvents() checks the
 * OSIRIS and IS event listings and counts the ERS events that replay-run feeds to the shared CEP
 * engine.
 */
package ch.cern.tdaq.cassandra.replay;

import static ch.cern.tdaq.cassandra.replay.Archive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReplayCmdTest {
	static String err;

	@BeforeClass
	public static void world() throws Exception {
		load();
		series();
		cache();
		settings("cmd");
	}

	/** Runs the tool, gives its standard output without the log lines and keeps its standard error in err. */
	static String run(String... args) {
		PrintStream out0 = System.out, err0 = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(e, true));
		try {
			AALReplayCmd.main(args);
		} finally {
			System.setOut(out0);
			System.setErr(err0);
		}
		err = e.toString();
		// In (?m) mode ^ matches at each line start, so every line that begins with a timestamp
		// such as "2015-03-14 16:36:19,123 " is dropped along with its newline.
		return out.toString().replaceAll("(?m)^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} .*\n", "");
	}

	@Test
	public void listings() throws Exception {
		// contains rather than equals, because the database may hold other releases beside
		// tdaq-99-00-00.
		assertTrue(run("list-releases").contains(REL + "\n"));
		assertEquals("ReplayTest (9901)\n", run("list-partitions", REL));
		assertEquals("crew\n", run("list-users", REL, PART));
		// 1426350979 is the METADATA TIMESTAMP of run 990001, one second before the first message
		// at 1426350980 (16:36:20), so the tool shows 16:36:19 GMT.
		assertEquals("990001 2015-03-14 16:36:19 (GMT; 1426350979)\n", run("list-runs", REL, PART, USER));
		assertEquals("", run("list-runs", REL, "NoSuch", USER));
		assertEquals("", err);
		String info = run("run-info", REL, PART, USER, "990001");
		// Begin and end come from the first and last ISSUED_WHEN, 1426350980 and 1426351400
		// (16:43:20), and the count from the three LOG_MESSAGES rows.
		assertTrue(info, info.contains("Begin GMT: 2015-03-14 16:36:20\n") && info.contains("End GMT: 2015-03-14 16:43:20\n")
				&& info.contains("Message count: 3\n"));
		// Run 990009 is not in the archive: nothing goes to standard output and the error goes to
		// standard error.
		assertEquals("", run("run-info", REL, PART, USER, "990009"));
		assertTrue(err, err.contains("Unknown run\n"));
		assertNull(ERSLogService.getNewInstance().messageCriteriaFactory(REL, "NoSuch", USER, 990001));
	}

	@Test
	public void runEvents() {
		// The RCStateInfo line, created at 1426350985000000, is expected first, although series()
		// writes it last; the bracketed names are printed without their quotes.
		assertEquals("1426350985000000\t1426351390000000\tATLAS\tRCStateInfo\t[state]\t[RunCtrl.RootController]\tsingle:14:[\"RUNNING\"]\n"
				+ "1426350990000000\t1426351300000000\tATLAS\tRunInfo\t[runNumber]\t[RunParams.RunInfo]\tsingle:5:[\"990001\"]\n"
				+ "1426350990000000\t1426351300000000\tATLAS\tRunInfo\t[activeTime]\t[RunParams.RunInfo]\tsingle:6:[\"0\"]\n",
				run("list-osiris-events", REL, PART, USER, "990001"));
		String is = run("list-is-events", REL, PART, USER, "990001");
		assertTrue(is, is.indexOf("RUNNING") < is.indexOf("990001") && is.contains("RunParams.RunInfo"));
		File types = new File(TARGET, "cmd/eventTypes.txt");
		types.delete();
		// A one-element array, because the lambda can only change state it reaches through a final
		// reference.
		final int[] ers = new int[1];
		ch.cern.tdaq.cassandra.CEPProvider.getInstance().getEpAdministrator().createEPL("select * from ERSEvent")
				.addListener((n, o) -> ers[0]++);
		run("replay-run", REL, PART, USER, "990001");
		assertTrue(types.exists());
		assertEquals(4, ers[0]); // three messages and a cause
	}
}
