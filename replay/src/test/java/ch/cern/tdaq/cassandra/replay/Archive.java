package ch.cern.tdaq.cassandra.replay;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The archived run the tests replay: run 990001 of partition ReplayTest (id 9901, release
 * tdaq-99-00-00, user crew) in the ERS archive and the run-number database (MariaDB of
 * stubs/db/mariadb.sh, reached through CORAL_DBLOOKUP_PATH), and the engine settings.
 */
class Archive {
	/**
	 * These must match the rows inserted by load(); the tests pass them as arguments to the
	 * command-line tool.
	 */
	static final String REL = "tdaq-99-00-00", PART = "ReplayTest", USER = "crew";
	static final File TARGET = new File(System.getProperty("basedir", "."), "target");

	static void sql(String... statements) throws SQLException {
		// The URL names no database, so every statement qualifies its schema. Statements run one
		// by one under JDBC's default auto-commit, so a failure leaves the earlier ones applied.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "ers", "ers"); Statement s = c.createStatement()) {
			for (String q : statements)
				s.executeUpdate(q);
		}
	}

	/** Three messages, 2015-03-14 16:36:20 to 16:43:20 GMT, the second with a chained cause; configuration 90.1. */
	static void load() throws SQLException {
		// Clears the whole test range first (partitions 9900 to 9999, runs 990000 to 999999). This
		// lets load() run again, including after ReplayErrorsTest has added partition 9902 and run
		// 990002.
		sql("DELETE FROM ATLAS_LOG_MESSG.PARTITION_IDS WHERE PARTITION_ID BETWEEN 9900 AND 9999",
				"DELETE FROM ATLAS_LOG_MESSG.METADATA WHERE PARTITION_ID BETWEEN 9900 AND 9999",
				"DELETE FROM ATLAS_LOG_MESSG.LOG_MESSAGES WHERE PART_ID BETWEEN 9900 AND 9999",
				"DELETE FROM atlas_run_number.runnumber WHERE RUNNUMBER BETWEEN 990000 AND 999999",
				"INSERT INTO ATLAS_LOG_MESSG.PARTITION_IDS VALUES (9901, 'ReplayTest', 'tdaq-99-00-00')",
				"INSERT INTO ATLAS_LOG_MESSG.METADATA VALUES (9901, 'crew', 990001, 1426350979)",
				"INSERT INTO ATLAS_LOG_MESSG.LOG_MESSAGES (PART_ID, USER_NAME, RUN_NUMBER, MSG_ID, MACHINE_NAME, APPLICATION_NAME, ISSUED_WHEN, SEVERITY, MSG_TEXT, CHAINED_MSGS) VALUES"
						+ " (9901, 'crew', 990001, 'rc::Started', 'pc-tdq-01', 'RootController', 1426350980, '2', 'run started', NULL),"
						+ " (9901, 'crew', 990001, 'hltsv::NoData', 'pc-tdq-01', 'HLTSV', 1426351200, '4', 'no data', 'ros::Timeout\tpc-ros-01\tROS-1\t1426351200\tERROR\tROS timed out'),"
						+ " (9901, 'crew', 990001, 'rc::Stopped', 'pc-tdq-01', 'RootController', 1426351400, '2', 'run stopped', NULL)",
				"INSERT INTO atlas_run_number.runnumber VALUES (990001, '90', '1')");
	}

	/** The run's P-BEAST series (created, last updated in microseconds), in the folder of $HOME that OSIRIS and pbeast_osiris read. */
	static void series() throws IOException {
		// This is the same folder that TestSwigApi checks, so writing here makes it read locally
		// instead of over CORBA.
		File dir = new File(System.getenv("HOME"), "eos/atlas/atlascerngroupdisk/tdaq-opmon/pbeast");
		dir.mkdirs();
		try (Writer w = new FileWriter(new File(dir, "ATLAS.series"))) {
			// Times are in microseconds: 1426350990000000 is 1426350990 s, 11 s after the run's
			// TIMESTAMP. Fields are tab-separated.
			w.write("1426350990000000\t1426351300000000\tATLAS\tRunInfo\t[\"runNumber\"]\t[\"RunParams.RunInfo\"]\tsingle:5:[\"990001\"]\n"
					+ "1426350990000000\t1426351300000000\tATLAS\tRunInfo\t[\"activeTime\"]\t[\"RunParams.RunInfo\"]\tsingle:6:[\"0\"]\n"
					+ "1426350985000000\t1426351390000000\tATLAS\tRCStateInfo\t[\"state\"]\t[\"RunCtrl.RootController\"]\tsingle:14:[\"RUNNING\"]\n");
		}
	}

	/** Writes engine settings (the Esper file of the cassandra module, results in the folder target/NAME, and the lines) and names them in aal.configuration. */
	static void settings(String name, String... lines) throws IOException {
		File file = new File(TARGET, name + ".properties");
		new File(TARGET, name).mkdirs();
		try (Writer w = new FileWriter(file)) {
			// TARGET is replay/target, so ../../cassandra resolves to the sibling cassandra
			// module.
			w.write("esper.configuration=" + new File(TARGET, "../../cassandra/src/main/resources/esper.cfg.xml").getCanonicalPath() + "\n");
			w.write("replay.result.directory=" + new File(TARGET, name).getPath() + "\n");
			for (String line : lines)
				w.write(line + "\n");
		}
		// The property is set only after the file is fully written and closed.
		System.setProperty("aal.configuration", file.getPath());
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (Writer w = new FileWriter(file)) {
			w.write(text);
		}
	}

	/**
	 * The first %s takes the include lines and the second takes the objects.
	 */
	static final String OKS = "<?xml version=\"1.0\" encoding=\"ASCII\"?>\n<oks-data>\n<include>\n%s</include>\n%s</oks-data>\n";

	/** The run's configuration 90.1 in cache/, where ReplayManager looks before any download; gives the folder of its files. */
	static File cache() throws Exception {
		File dir = new File(TARGET, "replay-engine");
		write(new File(dir, "ReplayTest.90.1.data.xml"), String.format(OKS, " <file path=\"dal/core.schema.xml\"/>\n <file path=\"90.schema.xml\"/>\n",
				"<obj class=\"Partition\" id=\"ReplayTest\"/>\n<obj class=\"Computer\" id=\"pc-ros-01.cern.ch\">\n <attr name=\"State\" type=\"bool\" val=\"1\"/>\n</obj>\n"));
		write(new File(dir, "90.schema.xml"), "<?xml version=\"1.0\" encoding=\"ASCII\"?>\n<oks-schema>\n</oks-schema>\n");
		// cache/ is relative to the working directory, not TARGET. Because of -C, the tar holds
		// both files at its top level, and a non-zero exit from tar fails the setup.
		new File("cache").mkdirs();
		if (new ProcessBuilder("tar", "-czf", "cache/ReplayTest.90.1.tar.gz", "-C", dir.getPath(), "ReplayTest.90.1.data.xml", "90.schema.xml")
				.inheritIO().start().waitFor() != 0)
			throw new IOException("tar failed");
		return dir;
	}
}
