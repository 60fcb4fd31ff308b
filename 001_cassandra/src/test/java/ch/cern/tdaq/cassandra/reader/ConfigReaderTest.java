package ch.cern.tdaq.cassandra.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import config.Configuration;

/** Job 6 on a partition configuration injected as replay does (static mode, no RDB server). */
public class ConfigReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void queriesOnInjectedPartition() throws Exception {
		File f = tmp.newFile("P1.data.xml");
		Files.write(f.toPath(), ("<oks-data><include><file path=\"dal/core.schema.xml\"/></include>"
				+ "<obj class=\"Partition\" id=\"P1\"><rel name=\"OnlineInfrastructure\" class=\"OnlineSegment\" id=\"online\"/>"
				+ "<rel name=\"Segments\" num=\"2\"><ref class=\"Segment\" id=\"hlt\"/><ref class=\"Segment\" id=\"det\"/></rel>"
				+ "<rel name=\"Disabled\" num=\"1\"><ref class=\"Segment\" id=\"det\"/></rel></obj>"
				+ "<obj class=\"OnlineSegment\" id=\"online\"/>"
				+ "<obj class=\"Segment\" id=\"hlt\"><rel name=\"Applications\" num=\"3\"><ref class=\"HLTRCApplication\" id=\"rc1\"/>"
				+ "<ref class=\"HLTSVApplication\" id=\"sv\"/><ref class=\"DcmApplication\" id=\"dcm\"/></rel></obj>"
				+ "<obj class=\"Segment\" id=\"det\"><rel name=\"Applications\" num=\"1\"><ref class=\"HLTRCApplication\" id=\"rc2\"/></rel></obj>"
				+ "<obj class=\"HLTRCApplication\" id=\"rc1\"><attr name=\"numForks\" type=\"u32\" val=\"8\"/>"
				+ "<rel name=\"RunsOn\" class=\"Computer\" id=\"pc1.cern.ch\"/></obj>"
				+ "<obj class=\"HLTRCApplication\" id=\"rc2\"><attr name=\"numForks\" type=\"u32\" val=\"4\"/></obj>"
				+ "<obj class=\"HLTSVApplication\" id=\"sv\"/><obj class=\"DcmApplication\" id=\"dcm\"/>"
				+ "<obj class=\"Computer\" id=\"pc1.cern.ch\"><attr name=\"State\" type=\"bool\" val=\"0\"/></obj></oks-data>").getBytes());
		ConfigReader.injectStaticConfiguration("P1", new Configuration("oksconfig:" + f));

		assertEquals("enabled", ConfigReader.isComponentEnabled("P1", "Segment", "hlt").getStatus());
		assertEquals("disabled", ConfigReader.isComponentEnabled("P1", "HLTRCApplication", "rc2").getStatus());
		assertEquals("disabled", ConfigReader.isComponentEnabled("P1", "Computer", "pc1").getStatus());
		assertEquals("notfound", ConfigReader.isComponentEnabled("P1", "Segment", "none").getStatus());
		assertTrue(ConfigReader.isSegmentEnabled("P1", "hlt").getBoolean());
		assertFalse(ConfigReader.isSegmentEnabled("P1", "det").getBoolean());
		assertEquals(8, ConfigReader.getNumForks("P1").getValue().intValue());
		assertTrue(ConfigReader.isPartitionOk("P1").getBoolean());
		assertFalse(ConfigReader.isPartitionOk("P2").getBoolean());
	}
}
