/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * the values of one series (partition, class, attribute, object) in time order, with a
 * cursor on the current value.
 */
package osiris;

import java.math.BigInteger;
import java.util.List;

public class series {
	private static final String[] TYPES = { "bool", "s8", "u8", "s16", "u16", "s32", "u32", "s64", "u64", "float",
			"double", "enum", "date", "time", "string", "object", "void" };

	final List<entry> points;
	int current = 0;
	int order = 0;

	series(List<entry> points) {
		this.points = points;
	}

	static String type_str(int type) {
		return type >= 0 && type < TYPES.length ? TYPES[type] : "unknown(" + type + ")";
	}

	static int type_of(String value) {
		return Integer.parseInt(value.split(":", 3)[1]);
	}

	/** The value as in the series file: single:TYPE:["v"] or array:TYPE:N:["v1",...]. */
	public String get_current_value_str() {
		return points.get(current).value;
	}

	public BigInteger get_current_created() {
		return BigInteger.valueOf(points.get(current).created);
	}

	public BigInteger get_current_last_updated() {
		return BigInteger.valueOf(points.get(current).last_updated);
	}

	public int get_pbeast_type() {
		return type_of(points.get(current).value);
	}

	public boolean get_is_array() {
		return points.get(current).value.startsWith("array:");
	}
}
