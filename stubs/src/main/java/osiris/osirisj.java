/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * the module's helper functions. The class needs System.loadLibrary("osirisj"), built from
 * stubs/src/main/c/osirisj.c into stubs/target/native.
 */
package osiris;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class osirisj {
	/** "yyyy-MM-dd HH:mm:ss" in UTC to microseconds since the epoch. */
	public static BigInteger str2ts(String time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		try {
			return BigInteger.valueOf(f.parse(time).getTime()).multiply(BigInteger.valueOf(1000));
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time '" + time + "', expected yyyy-MM-dd HH:mm:ss", e);
		}
	}

	/**
	 * Splits OBJ/ATTR[IDX]/ATTR into (OBJ,-1) (ATTR,IDX) (ATTR,-1): index -1 is no array element.
	 */
	public static void parse_nested_obj_name(StringVector attr_name, String obj_name, PairStringIntVector out) {
		for (String part : obj_name.split("/")) {
			int b = part.lastIndexOf('[');
			if (b > 0 && part.endsWith("]")) {
				out.add(new PairStringInt(part.substring(0, b), Integer.parseInt(part.substring(b + 1, part.length() - 1))));
			} else {
				out.add(new PairStringInt(part, -1));
			}
		}
	}

	/** The object-name column ["OBJ","-1","ATTR","IDX",...] to OBJ/ATTR[IDX]/... */
	static String join_nested_obj_name(List<String> obj) {
		StringBuilder sb = new StringBuilder(obj.get(0));
		for (int i = 2; i + 1 < obj.size(); i += 2) {
			sb.append('/').append(obj.get(i));
			if (Integer.parseInt(obj.get(i + 1)) >= 0) {
				sb.append('[').append(obj.get(i + 1)).append(']');
			}
		}
		return sb.toString();
	}
}
