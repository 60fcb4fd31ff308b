/*
 * Writes the P-BEAST series file, runs TestSwigApi.main with standard output captured and restored
 * afterwards, and checks that the output describes, lists and plays back the RunInfo and
 * RCStateInfo series.
 */
package ch.cern.tdaq.cassandra.replay;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestSwigApiTest {

	@Test
	public void describesListsAndPlaysBack() throws Exception {
		Archive.series();
		PrintStream out0 = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TestSwigApi.main(new String[0]);
		} finally {
			System.setOut(out0);
		}
		String s = out.toString();
		assertTrue(s, s.contains("ATLAS RunInfo [runNumber,]") && s.contains("ATLAS RCStateInfo [state,]"));
		assertTrue(s, s.contains("\nRunParams.RunInfo, \n"));
		assertTrue(s, s.contains("ATLAS\tRCStateInfo\tstate, \tRunCtrl.RootController\t") && s.contains("ATLAS\tRunInfo\trunNumber, \tRunParams.RunInfo\t"));
	}
}
