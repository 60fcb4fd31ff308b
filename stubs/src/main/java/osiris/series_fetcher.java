/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * a source of series for a playback.
 */
package osiris;

import java.util.List;

public abstract class series_fetcher {
	/** The values this fetcher selects in the playback window (microseconds). */
	abstract List<entry> fetch(long since, long till);
}
