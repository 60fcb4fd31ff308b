/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * one series with its partition, class, attribute path and object name.
 */
package osiris;

public class series_wrap {
	private final String part_name;
	private final String class_name;
	private final StringVector attr_name = new StringVector();
	private final String obj_name;
	private final series data;

	series_wrap(series data) {
		this.data = data;
		entry e = data.points.get(0);
		part_name = e.part;
		class_name = e.cls;
		for (String a : e.attr) {
			attr_name.add(a);
		}
		obj_name = osirisj.join_nested_obj_name(e.obj);
	}

	public String getPart_name() {
		return part_name;
	}

	public String getClass_name() {
		return class_name;
	}

	public StringVector getAttr_name() {
		return attr_name;
	}

	/** OBJ, or OBJ/ATTR[IDX]/ATTR... for the attributes of nested objects. */
	public String getObj_name() {
		return obj_name;
	}

	public series getSeries() {
		return data;
	}
}
