/*
 * Starts one engine for the whole class from a directive database and settings written by
 * TestWorld, then checks directives end to end. Each test writes input into the partition's files
 * and counts the matching lines in the <directive>.out file that the directive's listener writes.
 * Setup order matters because Configuration reads the settings file only once per JVM.
 */
package ch.cern.tdaq.cassandra;

import static ch.cern.tdaq.cassandra.TestWorld.*;
import static org.junit.Assert.*;

import ch.cern.tdaq.cassandra.injector.ERSInjector;
import ch.cern.tdaq.cassandra.injector.Injector;
import ch.cern.tdaq.cassandra.injector.Injectors;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine configured from a directive database and started with ERS and IS injectors on a
 * stand-in partition; an EPL join with the nagios database.
 */
public class AALEngineTest {

	private static final String P = "PENGINE";
	private static final File MESSAGES = new File(ROOT, P + "/mts/messages");

	@BeforeClass
	public static void start() throws Exception {
		// Removes each listener's output from earlier runs, so the counts in alerts start at zero.
		for (String d : new String[] { "stages", "ers", "is", "late", "nagios" }) {
			new File(d + ".out").delete();
		}
		clean(P, "PRESTART");
		// The servers exist before start so the injectors find them on their first lookup. DFM and
		// LateEarly match the smartis patterns DF.* and Late.*.
		publish(P, "is/repository", "MTS", "time=1");
		publish(P, "is/repository", "RunCtrl", "time=1");
		publish(P, "is/repository", "DFM", "time=1");
		publish(P, "is/repository", "LateEarly", "time=1");
		// The directive bad carries invalid EPL, to check that one failing directive does not stop
		// the others from registering.
		File db = directives(new File(DIR, "engine.data.xml"),
				"<ref class=\"SAInitialStatement\" id=\"stages_init\"/>",
				"<ref class=\"SADirective\" id=\"stages\"/><ref class=\"SADirective\" id=\"bad\"/>"
						+ "<ref class=\"SADirective\" id=\"ers\"/><ref class=\"SADirective\" id=\"is\"/>"
						+ "<ref class=\"SADirective\" id=\"late\"/><ref class=\"SADirective\" id=\"nagios\"/>",
				"<obj class=\"SAInitialStatement\" id=\"stages_init\"><attr name=\"code\" "
						+ "val=\"insert into Stages select stage from ConfigurationEvent\"/></obj>\n"
						+ directive("stages", "select stage from Stages")
						+ directive("bad", "select nonsense frm nowhere")
						+ directive("ers", "select * from ERSEvent(messageID='test::Engine')")
						+ directive("is", "select * from ISEvent(name='RunCtrl.State', attributes('Running').value=true)")
						+ directive("late", "select * from ISEvent(server='LateServer')")
						+ directive("nagios", "select h.host_name from ERSEvent(messageID='test::Nagios') as e, "
								+ "sql:nagios ['select host_name from nagios.hosts'] as h"));
		// This must come before the first use of Configuration, which reads this file once. The
		// entries nopart, noserver and off are incomplete or disabled, and configure has to get
		// through them.
		settings("rdb.config=oksconfig:" + db.getAbsolutePath() + "\n"
				+ "t.ers.partition=" + P + "\nt.ers.regex=sev=ERROR\n"
				+ "rc.is.partition=" + P + "\nrc.is.server=RunCtrl\nrc.is.regex=State\n"
				+ "late.smartis.partition=" + P + "\nlate.smartis.server=Late.*\n"
				+ "df.smartis.partition=" + P + "\ndf.smartis.server=DF.*\n"
				+ "nopart.is.server=RunCtrl\nnoserver.is.partition=" + P + "\n"
				+ "off.is.partition=" + P + "\noff.is.server=RunCtrl\noff.disabled=true\n");
		AALEngine.getInstance().configure();
		AALEngine.getInstance().start();
	}

	@Test
	public void configureRegistersStatementsAndSkipsTheBadDirective() throws Exception {
		CEPProvider esper = CEPProvider.getInstance();
		assertNotNull(esper.getEpAdministrator().getStatement("stages_init"));
		assertNotNull(esper.getEpAdministrator().getStatement("ers_epl"));
		assertNull(esper.getEpAdministrator().getStatement("bad_epl"));
		// "INIT" is sent before the directives exist; "DIR" and "POST" reach them.
		assertEquals(2, alerts("stages", 2));
		Thread.sleep(300);
		// Asking for three makes alerts poll for the full ten seconds, so getting two back shows
		// that no later stage reached the directive.
		assertEquals(2, alerts("stages", 3));
	}

	@Test
	public void ersMessageSelectedByTheRegexFiresDirective() throws Exception {
		Thread.sleep(500);
		// The WARNING line is not selected by the regex sev=ERROR given to the injector, so only
		// the ERROR line should raise an alert.
		append(MESSAGES, "WARNING\ttest::Engine\tapp\thost\t1700000000\tnot subscribed\t\t");
		append(MESSAGES, "ERROR\ttest::Engine\tapp\thost\t1700000000\tsomething\t\t");
		assertEquals(1, alerts("ers", 1));
		Thread.sleep(500);
		// With min 1 the helper returns at once, so this checks, after a pause, that no second
		// alert followed.
		assertEquals(1, alerts("ers", 1));
	}

	@Test
	public void ersInjectorResubscribesWhenMtsComesBack() throws Exception {
		// PRESTART was cleaned and has no MTS object yet, so the first restart attempt is expected
		// to leave the injector stopped.
		Injector inj = new ERSInjector("restart", "PRESTART", "*");
		inj.checkAndRestart();
		assertFalse(inj.isRunning());
		publish("PRESTART", "is/repository", "MTS", "time=1");
		inj.checkAndRestart();
		assertTrue(inj.isRunning());
		// Deleting the object removes the server, so the next check is expected to stop the
		// injector and fail to start it again.
		new File(ROOT, "PRESTART/is/repository/MTS").delete();
		inj.checkAndRestart();
		assertFalse(inj.isRunning());
		inj.stop(true);
	}

	@Test
	public void isObjectChangesFireDirective() throws Exception {
		// The false state is written first and given time to pass, so the change to true arrives
		// as a separate update; only that update matches the directive's filter.
		write(new File(ROOT, P + "/is/RunCtrl/State"), "is.type=RCState\nRunning=bool:false\n");
		Thread.sleep(800);
		write(new File(ROOT, P + "/is/RunCtrl/State"), "is.type=RCState\nRunning=bool:true\n");
		assertEquals(1, alerts("is", 1));
	}

	@Test
	public void everySmartEntryOfAPartitionGetsItsServers() {
		Map<String, Injector> smart = Injectors.parseSmartISInjector();
		assertTrue(smart.containsKey(P + ".DFM"));
		assertTrue(smart.containsKey(P + ".LateEarly"));
	}

	@Test
	public void smartInjectorFindsServerStartedLater() throws Exception {
		publish(P, "is/repository", "LateServer", "time=1");
		HashMap<String, Injector> seen = new HashMap<String, Injector>();
		Injectors.checkForNewInjectors(seen);
		Injectors.checkForNewInjectors(seen);
		// The engine's restart task starts the new injector within ten seconds.
		Thread.sleep(10500);
		write(new File(ROOT, P + "/is/LateServer/Obj"), "is.type=T\nx=s32:1\n");
		assertEquals(1, alerts("late", 1));
	}

	@Test
	public void nagiosJoinRuns() throws Exception {
		assertNotNull(CEPProvider.getInstance().getEpAdministrator().getStatement("nagios_epl"));
		Thread.sleep(500);
		append(MESSAGES, "ERROR\ttest::Nagios\tapp\thost\t1700000000\tjoin\t\t");
		assertEquals(1, alerts("nagios", 1));
	}
}
