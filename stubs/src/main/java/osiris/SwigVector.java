/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * what the SWIG vector classes have in common, a list of T.
 */
package osiris;

import java.util.ArrayList;

public class SwigVector<T> {
	private final ArrayList<T> items = new ArrayList<T>();

	public int size() {
		return items.size();
	}

	public T get(int i) {
		return items.get(i);
	}

	public void add(T item) {
		items.add(item);
	}
}
