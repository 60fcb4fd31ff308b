/* Stand-in (module stubs/) for the EsperUtils typed value: one IS attribute value (a boxed
 * single value, a Java array, an ISWrapObject or an ISWrapObject[]), readable from EPL as "value". */
package daq.EsperUtils;

import java.util.Arrays;

public class TypedObject {
	private final Object value;

	public TypedObject(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public ISWrapObject getWrapObject() {
		return (ISWrapObject) value;
	}

	public ISWrapObject[] getWrapObjectArray() {
		return (ISWrapObject[]) value;
	}

	@Override
	public String toString() {
		if (value != null && value.getClass().isArray()) {
			String s = Arrays.deepToString(new Object[] { value });
			return s.substring(1, s.length() - 1);
		}
		return String.valueOf(value);
	}
}
