/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * a reader of a data folder of series files (every regular file of the folder whose name
 * does not start with '.', one value a line; blank lines and lines starting with '#' are
 * skipped). A value belongs to a window since..till (microseconds) when
 * created <= till and last-updated >= since.
 */
package osiris;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public abstract class api {
	protected abstract File folder();

	/** The values of partition and class (and first attribute name unless null) in the window. */
	List<entry> select(String part, String cls, String attr, long since, long till) {
		File dir = folder();
		File[] files = dir.listFiles();
		if (files == null) {
			throw new RuntimeException("P-BEAST data folder " + dir + " cannot be read");
		}
		Arrays.sort(files);
		List<entry> out = new ArrayList<entry>();
		for (File f : files) {
			if (!f.isFile() || f.getName().startsWith(".")) {
				continue;
			}
			if (settings.verbose) {
				System.err.println("osiris: reading " + f);
			}
			List<String> lines;
			try {
				lines = Files.readAllLines(f.toPath());
			} catch (IOException e) {
				throw new RuntimeException("cannot read " + f, e);
			}
			for (String line : lines) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				entry e = new entry(line);
				if (e.part.equals(part) && e.cls.equals(cls) && (attr == null || e.attr.get(0).equals(attr)) && e.in(since, till)) {
					out.add(e);
				}
			}
		}
		return out;
	}

	/** The attributes of the class seen in the window; nested: also those of nested objects. */
	public ClassDescriptionVector describe_class(String part, String cls, BigInteger since, BigInteger till, boolean nested) {
		Map<String, entry> attrs = new LinkedHashMap<String, entry>();
		for (entry e : select(part, cls, null, since.longValue(), till.longValue())) {
			if (nested || e.attr.size() == 1) {
				attrs.putIfAbsent(e.attr.toString(), e);
			}
		}
		ClassDescriptionVector out = new ClassDescriptionVector();
		for (entry e : attrs.values()) {
			StringVector names = new StringVector();
			for (String a : e.attr) {
				names.add(a);
			}
			out.add(new class_description(part, cls, names, series.type_of(e.value), e.value.startsWith("array:")));
		}
		return out;
	}

	/** Adds to objects the names of the objects having the attribute in the window, sorted. */
	public void list_objects(String part, String cls, String attr, BigInteger since, BigInteger till, StringVector objects) {
		TreeSet<String> names = new TreeSet<String>();
		for (entry e : select(part, cls, attr, since.longValue(), till.longValue())) {
			names.add(e.obj.get(0));
		}
		for (String n : names) {
			objects.add(n);
		}
	}
}
