/* Stand-in (module stubs/) for a TDAQ config change: the objects of one class created, modified and removed by one database update. */
package config;

public class Change {
	private final String class_name;
	private final String[] created;
	private final String[] modified;
	private final String[] removed;

	public Change(String class_name, String[] created, String[] modified, String[] removed) {
		this.class_name = class_name;
		this.created = created;
		this.modified = modified;
		this.removed = removed;
	}

	public String get_class_name() {
		return class_name;
	}

	public String[] get_created_objects() {
		return created;
	}

	public String[] get_modified_objects() {
		return modified;
	}

	public String[] get_removed_objects() {
		return removed;
	}

	@Override
	public String toString() {
		return class_name + ": created " + java.util.Arrays.toString(created) + ", modified "
				+ java.util.Arrays.toString(modified) + ", removed " + java.util.Arrays.toString(removed);
	}
}
