/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * fetches whole classes (in their own window, within the playback's) or single attributes
 * (first attribute name) of a partition; objects limited to those whose name matches
 * object_regex, when not null.
 */
package osiris;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class series_fetcher_by_part_class_attr extends series_fetcher {
	private final api source;
	private final String object_regex;
	private final List<Object[]> wanted = new ArrayList<Object[]>();

	public series_fetcher_by_part_class_attr(api source, String object_regex) {
		this.source = source;
		this.object_regex = object_regex;
	}

	public void add_part_and_class(String part, String cls, BigInteger since, BigInteger till) {
		wanted.add(new Object[] { part, cls, null, since.longValue(), till.longValue() });
	}

	public void add_part_class_attr(String part, String cls, String attr) {
		wanted.add(new Object[] { part, cls, attr, Long.MIN_VALUE, Long.MAX_VALUE });
	}

	@Override
	List<entry> fetch(long since, long till) {
		List<entry> out = new ArrayList<entry>();
		for (Object[] w : wanted) {
			for (entry e : source.select((String) w[0], (String) w[1], (String) w[2], Math.max(since, (Long) w[3]), Math.min(till, (Long) w[4]))) {
				if (object_regex == null || e.obj.get(0).matches(object_regex)) {
					out.add(e);
				}
			}
		}
		return out;
	}
}
