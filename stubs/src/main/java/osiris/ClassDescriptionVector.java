/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * the attributes of a class, one class_description each.
 */
package osiris;

import java.util.ArrayList;

public class ClassDescriptionVector {
	private final ArrayList<class_description> items = new ArrayList<class_description>();

	public int size() {
		return items.size();
	}

	public class_description get(int i) {
		return items.get(i);
	}

	public void add(class_description d) {
		items.add(d);
	}
}
