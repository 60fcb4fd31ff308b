/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * a list of (name, index) pairs, as the SWIG vector<pair<string,int>>.
 */
package osiris;

import java.util.ArrayList;

public class PairStringIntVector {
	private final ArrayList<PairStringInt> items = new ArrayList<PairStringInt>();

	public int size() {
		return items.size();
	}

	public PairStringInt get(int i) {
		return items.get(i);
	}

	public void add(PairStringInt p) {
		items.add(p);
	}
}
