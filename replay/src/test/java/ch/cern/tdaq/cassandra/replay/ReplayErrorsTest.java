/*
 * Loads the archive plus run 990002, which has one row in partition 9901 and one in 9902, and
 * writes settings that name no run. refused() puts the run number and the osiris method into the
 * shared Configuration properties, then expects the ReplayInjector constructor to throw a
 * RuntimeException whose message contains the given text. Each test checks one refusal.
 */
package ch.cern.tdaq.cassandra.replay;

import static ch.cern.tdaq.cassandra.replay.Archive.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.cern.tdaq.cassandra.config.Configuration;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings the replay injector refuses: each test names one run, the injector must not configure. */
public class ReplayErrorsTest {

	@BeforeClass
	public static void world() throws Exception {
		load();
		// run 990002 has messages in two partitions
		sql("INSERT INTO ATLAS_LOG_MESSG.PARTITION_IDS VALUES (9902, 'ReplayOther', 'tdaq-99-00-00')",
				"INSERT INTO ATLAS_LOG_MESSG.LOG_MESSAGES (PART_ID, USER_NAME, RUN_NUMBER, ISSUED_WHEN) VALUES (9901, 'crew', 990002, 1426352000), (9902, 'crew', 990002, 1426352000)");
		settings("errors", "replay.mode=true", "replay.osiris.partclass=ATLAS;RunInfo");
	}

	static void refused(String run, String method, String why) {
		// The properties object is shared and changed in place, so every call sets both keys and
		// no test depends on another's values.
		Configuration.getInstance().getProperties().setProperty("replay.run1.runnumber", run);
		Configuration.getInstance().getProperties().setProperty("replay.osiris.method", method);
		try {
			new ReplayInjector();
			fail("configured with run " + run);
		} catch (RuntimeException e) {
			assertTrue(e.toString(), e.getMessage().contains(why));
		}
	}

	@Test
	public void unknownRun() {
		refused("990009", "subprocess", "Unknown run number: 990009");
	}

	@Test
	public void runInTwoPartitions() {
		refused("990002", "subprocess", "run number 990002 with inconsistent data");
	}

	@Test
	public void badOsirisMethod() {
		refused("990001", "corba", "missing or wrong replay.osiris.method");
	}
}
