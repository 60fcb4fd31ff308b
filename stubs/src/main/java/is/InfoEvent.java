/*
 * Stand-in (module stubs/) for an IS notification: one information object of a server, read
 * from its file $ROOT/<partition>/is/<server>/<object> (format in stubs/README.md): the key
 * "is.type" names its IS type, every other key is an attribute "TYPE:value" or "TYPE[]:v1,v2".
 */
package is;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class InfoEvent {
	private final String name;
	private final Properties content;
	private final long time;

	/** name is the full name "server.object"; time is the object's time in microseconds. */
	public InfoEvent(String name, Properties content, long time) {
		this.name = name;
		this.content = content;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return new Type(content.getProperty("is.type"));
	}

	/** Microseconds since the epoch of the object's last change. */
	public long getTime() {
		return time;
	}

	/** The attribute values: boxed single values, or Java arrays (primitive where the type is). */
	public Map<String, Object> getAttributes() throws InfoNotCompatibleException {
		Map<String, Object> values = new TreeMap<String, Object>();
		for (String key : content.stringPropertyNames()) {
			if (key.equals("is.type")) {
				continue;
			}
			String v = content.getProperty(key);
			try {
				int colon = v.indexOf(':');
				String type = v.substring(0, colon).trim();
				String text = v.substring(colon + 1);
				if (type.endsWith("[]")) {
					type = type.substring(0, type.length() - 2);
					String[] items = text.isEmpty() ? new String[0] : text.split(",", -1);
					Object array = Array.newInstance(javaType(type), items.length);
					for (int i = 0; i < items.length; i++) {
						Array.set(array, i, parse(type, items[i]));
					}
					values.put(key, array);
				} else {
					values.put(key, parse(type, text));
				}
			} catch (RuntimeException e) {
				throw new InfoNotCompatibleException("Bad value of attribute " + key + " of " + name + ": " + v, e);
			}
		}
		return values;
	}

	private static Class<?> javaType(String type) {
		switch (type) {
		case "bool": return boolean.class;
		case "s8": case "u8": return byte.class;
		case "s16": case "u16": return short.class;
		case "s32": case "u32": return int.class;
		case "s64": case "u64": return long.class;
		case "float": return float.class;
		case "double": return double.class;
		case "string": return String.class;
		case "date": return java.sql.Date.class;
		case "time": return java.sql.Time.class;
		default: throw new IllegalArgumentException("unknown IS type " + type);
		}
	}

	/** Unsigned types keep their bits in the signed Java type of the same width. */
	private static Object parse(String type, String text) {
		if (!type.equals("string")) {
			text = text.trim();
		}
		switch (type) {
		case "bool":
			if (!text.matches("true|false|1|0")) {
				throw new IllegalArgumentException("not a bool: " + text);
			}
			return text.equals("true") || text.equals("1");
		case "s8": return Byte.parseByte(text);
		case "u8": return (byte) Integer.parseInt(text);
		case "s16": return Short.parseShort(text);
		case "u16": return (short) Integer.parseInt(text);
		case "s32": return Integer.parseInt(text);
		case "u32": return (int) Long.parseLong(text);
		case "s64": return Long.parseLong(text);
		case "u64": return Long.parseUnsignedLong(text);
		case "float": return Float.parseFloat(text);
		case "double": return Double.parseDouble(text);
		case "string": return text;
		case "date": return new java.sql.Date(Long.parseLong(text));
		case "time": return new java.sql.Time(Long.parseLong(text));
		default: throw new IllegalArgumentException("unknown IS type " + type);
		}
	}

	@Override
	public String toString() {
		return name + " (" + getType() + ")";
	}
}
