/*
 * Compiles one EPL statement that calls SCTUtils and Utils functions over the last ERSEvent, sends
 * a single event, and reads the computed columns back through the statement's iterator.
 */
package ch.cern.tdaq.cassandra.utils;

import static ch.cern.tdaq.cassandra.TestWorld.settings;
import static org.junit.Assert.*;

import ch.cern.tdaq.cassandra.CEPProvider;

import com.espertech.esper.client.EPStatement;
import com.espertech.esper.client.EventBean;

import daq.EsperUtils.ERSEvent;

import java.util.Iterator;

import org.junit.Test;

/** The helper functions as EPL statements call them through the engine's imports. */
public class HelpersInEplTest {

	@Test
	public void helpersAnswerFromEpl() throws Exception {
		settings("");
		// std:lastevent() keeps the latest event in the view, so after one send the iterator
		// yields exactly one row and no listener is needed.
		EPStatement stmt = CEPProvider.getInstance().getEpAdministrator().createEPL("select "
				+ "SCTUtils.isModuleBusy(256, 14) as busy14, SCTUtils.isModuleBusy(256, 12) as busy12, "
				+ "SCTUtils.isModuleEnabled(1, 5, 0) as enabled5, SCTUtils.isModuleEnabled(0, 6, 0) as enabled6, "
				+ "SCTUtils.getDisabledModulesBean(65534, 0).getArray() as disabled, "
				+ "SCTUtils.getBusyModulesBean(257).getArray() as busyModules, "
				+ "Utils.parseFSUsageFromISPMG(messageTxt).getUsage('tmp') as tmp "
				+ "from ERSEvent.std:lastevent()");
		ERSEvent e = new ERSEvent();
		// The message text also holds a second entry and a trailing malformed one. Only the tmp
		// usage is checked, as the long 42.
		e.setMessageTxt("/tmp: 42%*/data : 7 %*garbage");
		CEPProvider.getInstance().sendEvent(e);

		Iterator<EventBean> it = stmt.iterator();
		EventBean b = it.next();
		assertEquals(true, b.get("busy14"));
		assertEquals(false, b.get("busy12"));
		assertEquals(true, b.get("enabled5"));
		assertEquals(false, b.get("enabled6"));
		assertArrayEquals(new Integer[] { 5 }, (Integer[]) b.get("disabled"));
		assertArrayEquals(new Integer[] { 5, 14 }, (Integer[]) b.get("busyModules"));
		assertEquals(42L, b.get("tmp"));
	}
}
