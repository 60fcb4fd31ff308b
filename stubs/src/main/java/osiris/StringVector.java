/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * a list of strings, as the SWIG vector<string>.
 */
package osiris;

import java.util.ArrayList;

public class StringVector {
	private final ArrayList<String> items = new ArrayList<String>();

	public int size() {
		return items.size();
	}

	public String get(int i) {
		return items.get(i);
	}

	public void add(String s) {
		items.add(s);
	}
}
