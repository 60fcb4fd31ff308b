package ch.cern.tdaq.cassandra;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Test helper: files of the stand-in world under TDAQ_IPC_INIT_REF, the settings file and the
 * directive database of a test.
 */
public final class TestWorld {

	/**
	 * Partition directories, cursor objects and partition data files are all resolved against this
	 * root, one subdirectory per partition.
	 */
	public static final File ROOT = ipc.Partition.root();
	/**
	 * A relative path, so it lands under the JVM's working directory; settings files and directive
	 * databases of tests are written here.
	 */
	public static final File DIR = new File("target/test-world");

	private TestWorld() {}

	/** Removes what an earlier run left of the partitions. */
	public static void clean(String... partitions) throws IOException {
		for (String p : partitions) {
			File dir = new File(ROOT, p);
			if (dir.exists()) {
				// Reverse order lists children before their parents, so each directory is already
				// empty when its turn comes; failed deletes are ignored.
				Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	public static File write(File file, String text) throws IOException {
		// Parent directories are created first because Files.write does not create them.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static void append(File file, String line) throws IOException {
		file.getParentFile().mkdirs();
		// CREATE with APPEND makes the file on first use and adds to its end afterwards; each line
		// gets its own newline.
		Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	/** Publishes (or restarts, with a new time) an IPC object of a partition. */
	public static File publish(String partition, String type, String name, String properties) throws IOException {
		// The file is replaced as a whole, so properties must carry every key, time included.
		return write(new File(ROOT, partition + "/" + type + "/" + name), properties + "\n");
	}

	/** Settings file with the given lines after the common ones; read once per test JVM. */
	public static void settings(String lines) throws IOException {
		File f = write(new File(DIR, "aal.properties"), "esper.configuration=src/main/resources/esper.cfg.xml\n"
				+ "nagios.db.url=127.0.0.1:3306\nnagios.db.username=sa\nnagios.db.password=sa\n"
				+ "nagios.db.testtable=nagios.hosts\nnetlog.db.url=127.0.0.1:3306\nnetlog.db.username=sa\n"
				+ "netlog.db.password=sa\nnetlog.db.testtable=netlog.devices\n" + lines + "\n");
		// Later code finds the settings only through this property, so it must be set before
		// anything reads them.
		System.setProperty("aal.configuration", f.getPath());
	}

	/** OKS data file including the SA schema, with SAConfig "main" and the given objects. */
	public static File directives(File file, String initialStatements, String directives, String objects)
			throws IOException {
		// The schema path is made absolute so the include resolves wherever the data file is
		// written.
		return write(file, "<?xml version=\"1.0\" encoding=\"ASCII\"?>\n<oks-data>\n<include><file path=\""
				+ new File("src/main/resources/sa/sa.schema.xml").getAbsolutePath() + "\"/></include>\n"
				+ "<obj class=\"SAConfig\" id=\"main\">\n<rel name=\"initialstatements\" num=\"1\">"
				+ initialStatements + "</rel>\n<rel name=\"directives\" num=\"1\">" + directives + "</rel>\n</obj>\n"
				+ objects + "</oks-data>\n");
	}

	/** A directive with one EPL statement and one listener writing to <id>.out. */
	public static String directive(String id, String epl) {
		// Example: id "upd_a" gives the objects upd_a, upd_a_epl, upd_a_l and upd_a_w, and the
		// message "alert of upd_a" that alerts() counts. The EPL goes into a double-quoted
		// attribute as is, so it must not contain '"', '<' or '&'.
		return "<obj class=\"SADirective\" id=\"" + id + "\"><rel name=\"epl\" class=\"SADirectiveStatement\" id=\""
				+ id + "_epl\"/><rel name=\"listeners\" num=\"1\"><ref class=\"SAListener\" id=\"" + id
				+ "_l\"/></rel></obj>\n<obj class=\"SADirectiveStatement\" id=\"" + id + "_epl\"><attr name=\"code\" val=\""
				+ epl + "\"/></obj>\n<obj class=\"SAListener\" id=\"" + id + "_l\"><attr name=\"severity\" val=\"WARNING\"/>"
				+ "<attr name=\"domain\" val=\"DAQ\"/><attr name=\"message\" val=\"alert of " + id + "\"/>"
				+ "<attr name=\"action\" val=\"none\"/><rel name=\"writers\" num=\"1\"><ref class=\"SAFile\" id=\"" + id
				+ "_w\"/></rel></obj>\n<obj class=\"SAFile\" id=\"" + id + "_w\"/>\n";
	}

	/** Lines of <directive>.out, waiting up to ten seconds for at least min of them. */
	public static int alerts(String directive, int min) throws Exception {
		File f = new File(directive + ".out");
		int n = 0;
		// 100 polls of 100 ms make the ten seconds; the last count is returned even below min, so
		// the caller's assertion shows the real number.
		for (int i = 0; i < 100; i++) {
			// A missing file counts as zero; lines without "alert of <directive>" are ignored.
			n = f.exists() ? (int) Files.lines(f.toPath()).filter(l -> l.contains("alert of " + directive)).count() : 0;
			if (n >= min) {
				break;
			}
			Thread.sleep(100);
		}
		return n;
	}
}
