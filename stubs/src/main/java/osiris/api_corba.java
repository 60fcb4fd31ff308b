/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * the data folder of a P-BEAST server, found through its IPC object "pbeast/server/<server>"
 * of the partition (key dir=); a server that is not published throws a RuntimeException.
 */
package osiris;

import java.io.File;

public class api_corba extends api {
	private final File dir;

	public api_corba(String partition, String server) {
		String d;
		try {
			d = new ipc.Partition(partition).lookup("pbeast/server", server).properties().getProperty("dir");
		} catch (Exception e) {
			throw new RuntimeException("P-BEAST server " + server + " of partition " + partition + " not found", e);
		}
		if (d == null) {
			throw new RuntimeException("P-BEAST server " + server + " of partition " + partition + " has no dir=");
		}
		dir = new File(d);
	}

	@Override
	protected File folder() {
		return dir;
	}
}
