/*
 * Writes an OKS partition PCR and publishes an RDB cursor entry naming the file, after which each
 * ConfigReader query answers from that content. The partition has segment hlt enabled and segment
 * det disabled. The test rewrites the file with a new fork count and publishes a newer cursor to
 * see the fresh value. It also checks the answers for an unknown partition and for a deleted
 * cursor, and finally the answer in static mode.
 */
package ch.cern.tdaq.cassandra.reader;

import static ch.cern.tdaq.cassandra.TestWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Partition queries (ConfigReader) on a partition served by the stand-in RDB server. */
public class ConfigReaderTest {

	/**
	 * The forks argument sets numForks of rc1, the application in the enabled hlt segment, and
	 * getNumForks is asserted to return that value. rc2, in the disabled det segment, has 4 and is
	 * never returned. The computer pc1.cern.ch has State 0, and isComponentEnabled reports it as
	 * disabled.
	 */
	private static String partition(int forks) {
		return "<oks-data><include><file path=\"dal/core.schema.xml\"/></include>"
				+ "<obj class=\"Partition\" id=\"PCR\"><rel name=\"OnlineInfrastructure\" class=\"OnlineSegment\" id=\"online\"/>"
				+ "<rel name=\"Segments\" num=\"2\"><ref class=\"Segment\" id=\"hlt\"/><ref class=\"Segment\" id=\"det\"/></rel>"
				+ "<rel name=\"Disabled\" num=\"1\"><ref class=\"Segment\" id=\"det\"/></rel></obj>"
				+ "<obj class=\"OnlineSegment\" id=\"online\"/>"
				+ "<obj class=\"Segment\" id=\"hlt\"><rel name=\"Applications\" num=\"3\"><ref class=\"HLTRCApplication\" id=\"rc1\"/>"
				+ "<ref class=\"HLTSVApplication\" id=\"sv\"/><ref class=\"DcmApplication\" id=\"dcm\"/></rel></obj>"
				+ "<obj class=\"Segment\" id=\"det\"><rel name=\"Applications\" num=\"1\"><ref class=\"HLTRCApplication\" id=\"rc2\"/></rel></obj>"
				+ "<obj class=\"HLTRCApplication\" id=\"rc1\"><attr name=\"numForks\" type=\"u32\" val=\"" + forks + "\"/>"
				+ "<rel name=\"RunsOn\" class=\"Computer\" id=\"pc1.cern.ch\"/></obj>"
				+ "<obj class=\"HLTRCApplication\" id=\"rc2\"><attr name=\"numForks\" type=\"u32\" val=\"4\"/></obj>"
				+ "<obj class=\"HLTSVApplication\" id=\"sv\"/><obj class=\"DcmApplication\" id=\"dcm\"/>"
				+ "<obj class=\"Computer\" id=\"pc1.cern.ch\"><attr name=\"State\" type=\"bool\" val=\"0\"/></obj></oks-data>";
	}

	@Test
	public void queriesFollowTheRdbServer() throws Exception {
		clean("PCR");
		write(new File(ROOT, "PCR/part.data.xml"), partition(8));
		publish("PCR", "rdb/cursor", "RDB", "time=1\nfile=part.data.xml");

		assertEquals("enabled", ConfigReader.isComponentEnabled("PCR", "Segment", "hlt").getStatus());
		assertEquals("disabled", ConfigReader.isComponentEnabled("PCR", "HLTRCApplication", "rc2").getStatus());
		// The computer is queried by the short name pc1, while its object id is pc1.cern.ch.
		assertEquals("disabled", ConfigReader.isComponentEnabled("PCR", "Computer", "pc1").getStatus());
		assertEquals("notfound", ConfigReader.isComponentEnabled("PCR", "Segment", "none").getStatus());
		assertTrue(ConfigReader.isSegmentEnabled("PCR", "hlt").getBoolean());
		assertFalse(ConfigReader.isSegmentEnabled("PCR", "det").getBoolean());
		assertEquals(8, ConfigReader.getNumForks("PCR").getValue().intValue());
		assertTrue(ConfigReader.isPartitionOk("PCR").getBoolean());
		assertTrue(ConfigReader.isDeviceInUse("PCR", "pc1").getBoolean());
		// sw-core-1 appears nowhere in the partition data yet is expected to be reported in use,
		// while pc9 is not.
		assertTrue(ConfigReader.isDeviceInUse("PCR", "sw-core-1").getBoolean());
		assertFalse(ConfigReader.isDeviceInUse("PCR", "pc9").getBoolean());

		// A restarted RDB server serves the new file content
		write(new File(ROOT, "PCR/part.data.xml"), partition(16));
		publish("PCR", "rdb/cursor", "RDB", "time=2\nfile=part.data.xml");
		assertEquals(16, ConfigReader.getNumForks("PCR").getValue().intValue());

		// Partition or RDB server not up
		assertFalse(ConfigReader.isPartitionOk("PNONE").getBoolean());
		new File(ROOT, "PCR/rdb/cursor/RDB").delete();
		assertEquals("notfound", ConfigReader.isComponentEnabled("PCR", "Segment", "hlt").getStatus());

		// In static mode (replay) a partition without an injected configuration gets none, on every lookup
		ConfigReader.injectStaticConfiguration("PST", null);
		publish("PCR", "rdb/cursor", "RDB", "time=3\nfile=part.data.xml");
		assertEquals("notfound", ConfigReader.isComponentEnabled("PCR", "Segment", "hlt").getStatus());
		ConfigReader.shutdown();
	}
}
