/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * the data folder given by its path (the EOS copy of the archive).
 */
package osiris;

import java.io.File;

public class api_eos extends api {
	private final File dir;

	public api_eos(String dir) {
		this.dir = new File(dir);
	}

	@Override
	protected File folder() {
		return dir;
	}
}
