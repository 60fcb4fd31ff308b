/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * plays the values of the injected fetchers in the window in created-time order (values of
 * equal created time: series in order of first appearance): begin, then while hasnext:
 * getnext, read, advance.
 */
package osiris;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class playback {
	private final long since;
	private final long till;
	private final List<series_fetcher> fetchers = new ArrayList<series_fetcher>();
	private final PriorityQueue<series_wrap> queue = new PriorityQueue<series_wrap>(
			Comparator.comparingLong((series_wrap w) -> w.getSeries().points.get(w.getSeries().current).created)
					.thenComparingInt(w -> w.getSeries().order));

	public playback(api source, BigInteger since, BigInteger till) {
		this.since = since.longValue();
		this.till = till.longValue();
	}

	public void inject_fetcher(series_fetcher f) {
		fetchers.add(f);
	}

	public void begin() {
		Map<String, List<entry>> bySeries = new LinkedHashMap<String, List<entry>>();
		for (series_fetcher f : fetchers) {
			for (entry e : f.fetch(since, till)) {
				List<entry> points = bySeries.computeIfAbsent(e.key, k -> new ArrayList<entry>());
				if (points.stream().noneMatch(p -> p.created == e.created && p.value.equals(e.value))) {
					points.add(e);
				}
			}
		}
		queue.clear();
		int order = 0;
		for (List<entry> points : bySeries.values()) {
			points.sort(Comparator.comparingLong(p -> p.created));
			series s = new series(points);
			s.order = order++;
			queue.add(new series_wrap(s));
		}
	}

	public boolean hasnext() {
		return !queue.isEmpty();
	}

	public series_wrap getnext() {
		return queue.peek();
	}

	public BigInteger get_current_created() {
		return queue.peek().getSeries().get_current_created();
	}

	public BigInteger get_current_last_updated() {
		return queue.peek().getSeries().get_current_last_updated();
	}

	public void advance() {
		series_wrap w = queue.poll();
		if (++w.getSeries().current < w.getSeries().points.size()) {
			queue.add(w);
		}
	}
}
