/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * one attribute (path) of a class as found in the series files, with its P-BEAST type.
 */
package osiris;

public class class_description {
	private final String part_name;
	private final String class_name;
	private final StringVector attr_name;
	private final int data_type;
	private final boolean is_array;

	public class_description(String part_name, String class_name, StringVector attr_name, int data_type, boolean is_array) {
		this.part_name = part_name;
		this.class_name = class_name;
		this.attr_name = attr_name;
		this.data_type = data_type;
		this.is_array = is_array;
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

	public int getData_type() {
		return data_type;
	}

	public String getType_str() {
		return series.type_str(data_type);
	}

	public boolean getIs_array() {
		return is_array;
	}
}
