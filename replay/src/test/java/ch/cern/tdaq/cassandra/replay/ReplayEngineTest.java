/*
 * Replays run 990001 through the whole engine and checks the order and timing of the events as
 * well as the single alert they trigger. The test writes an SA configuration with one directive:
 * an EPL statement, a listener with a fixed message and a file writer. It then points the settings
 * at that configuration, at the run and at the pbeast_osiris script under stubs/bin. After
 * configure(), two extra EPL statements record, for every ERSEvent and ISEvent, the event's own
 * time and the engine clock when it is seen. start() runs the replay. The test polls for
 * eventTypes.txt as the sign that the replay has finished, and only then checks the recorded lists
 * and the alert file.
 */
package ch.cern.tdaq.cassandra.replay;

import static ch.cern.tdaq.cassandra.replay.Archive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.cern.tdaq.cassandra.AALEngine;
import ch.cern.tdaq.cassandra.CEPProvider;

import com.espertech.esper.client.EventBean;

import daq.EsperUtils.ERSEvent;
import daq.EsperUtils.ISEvent;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The engine in replay mode: run 990001's ERS messages (archive) and IS series (pbeast_osiris)
 * replayed in time order; the directive asks ISReader for the run number and ConfigReader, on the
 * run's configuration 90.1 taken from cache/, whether the message's host is in use.
 */
public class ReplayEngineTest {

	@Test
	public void replayAlerts() throws Exception {
		load();
		series();
		File dir = cache();
		// Only events of severity ERROR pass; the alert is expected once, at 1426351200 s, the
		// time of the second message and of its chained cause.
		String epl = "select * from ERSEvent(severity='ERROR') as e where ConfigReader.isComponentEnabled('ReplayTest', 'Computer', e.machineName).getStatus() = 'enabled'"
				+ " and cast(ISReader.getInfoByName('ATLAS', 'RunParams.RunInfo', 'runNumber').getValue(), int) = 990001";
		// The XML parser turns &apos; back into an apostrophe, so the code attribute read from
		// sa.data.xml holds the EPL unchanged.
		write(new File(dir, "sa.data.xml"), String.format(OKS, " <file path=\"" + new File(TARGET, "../../cassandra/src/main/resources/sa/sa.schema.xml").getCanonicalPath() + "\"/>\n",
				"<obj class=\"SAConfig\" id=\"main\">\n <rel name=\"directives\" num=\"1\"><ref class=\"SADirective\" id=\"ReplayAlert\"/></rel>\n</obj>\n"
						+ "<obj class=\"SADirective\" id=\"ReplayAlert\">\n <rel name=\"epl\" class=\"SADirectiveStatement\" id=\"ReplayAlertEPL\"/>\n"
						+ " <rel name=\"listeners\" num=\"1\"><ref class=\"SAListener\" id=\"ReplayAlertListener\"/></rel>\n</obj>\n"
						+ "<obj class=\"SADirectiveStatement\" id=\"ReplayAlertEPL\">\n <attr name=\"code\" type=\"string\" val=\"" + epl.replace("'", "&apos;") + "\"/>\n</obj>\n"
						+ "<obj class=\"SAListener\" id=\"ReplayAlertListener\">\n <attr name=\"severity\" type=\"string\" val=\"WARNING\"/>\n"
						+ " <attr name=\"message\" type=\"string\" val=\"error from a host in use\"/>\n"
						+ " <rel name=\"writers\" num=\"1\"><ref class=\"SAFile\" id=\"ReplayAlertFile\"/></rel>\n</obj>\n"
						+ "<obj class=\"SAFile\" id=\"ReplayAlertFile\">\n <attr name=\"append\" type=\"bool\" val=\"0\"/>\n</obj>\n"));
		// partclass lists partition;class pairs separated by commas, here the two classes written
		// by series(); method subprocess runs the script named by replay.osiris.path.
		settings("engine", "replay.mode=true", "rdb.config=oksconfig:" + new File(dir, "sa.data.xml").getAbsolutePath(),
				"replay.run1.runnumber=990001", "replay.osiris.method=subprocess", "replay.osiris.path=" + new File(TARGET, "../../stubs/bin/pbeast_osiris").getCanonicalPath(),
				"replay.osiris.partclass=ATLAS;RunInfo,ATLAS;RCStateInfo");

		// configure() reads the file named by aal.configuration, so it must come after settings().
		AALEngine.getInstance().configure();
		// The lists are filled from listener callbacks and read later by the test thread, so both
		// are synchronized.
		final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());
		final List<Long> clock = Collections.synchronizedList(new ArrayList<Long>());
		// The event's own time in milliseconds goes into times, and the engine's current time when
		// the listener fires goes into clock; the two lists are compared element by element below.
		CEPProvider.getInstance().getEpAdministrator().createEPL("select * from ERSEvent").addListener((EventBean[] n, EventBean[] o) -> {
			times.add(EventSeriesERS.getTimingAsMsec((ERSEvent) n[0].getUnderlying()));
			clock.add(CEPProvider.getInstance().getEpRuntime().getCurrentTime());
		});
		CEPProvider.getInstance().getEpAdministrator().createEPL("select * from ISEvent").addListener((EventBean[] n, EventBean[] o) -> {
			times.add(EventSeriesIS.getTimingAsMsec((ISEvent) n[0].getUnderlying()));
			clock.add(CEPProvider.getInstance().getEpRuntime().getCurrentTime());
		});
		File types = new File(TARGET, "engine/eventTypes.txt");
		// Deleting the file first means that its existence afterwards shows this replay wrote it.
		types.delete();
		AALEngine.getInstance().start();
		// Waits at most 120 × 500 ms = 60 s.
		for (int i = 0; i < 120 && !types.exists(); i++)
			Thread.sleep(500);

		assertTrue(types.exists());
		// Sorting a copy and comparing it with times shows the events arrived in non-decreasing
		// time order.
		List<Long> sorted = new ArrayList<Long>(times);
		sorted.sort(null);
		assertEquals(sorted, times);
		assertEquals(times, clock); // each event is processed at its own time
		assertEquals(8, times.size()); // 3 messages and a cause; RCStateInfo and RunInfo created and last updated
		String alerts = new String(Files.readAllBytes(new File("ReplayAlert.out").toPath()));
		// split with limit -1 keeps trailing empty parts, so n occurrences give n + 1 parts; the
		// count must be exactly 1.
		assertEquals(alerts, 1, alerts.split("error from a host in use", -1).length - 1);
		// The expected prefix is formatted in the default time zone, the same zone the alert line
		// is expected to use.
		assertTrue(alerts, alerts.startsWith(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1426351200000L))));
	}
}
