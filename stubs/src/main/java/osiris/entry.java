/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * one line of a series file: created and last-updated (microseconds), partition, class,
 * quoted attribute path, quoted object-name path and the value, tab-separated.
 */
package osiris;

import java.util.ArrayList;
import java.util.List;

class entry {
	final long created;
	final long last_updated;
	final String part;
	final String cls;
	final List<String> attr;
	final List<String> obj;
	final String value;
	/** partition, class, attribute and object columns as written: one series per key. */
	final String key;

	entry(String line) {
		String[] c = line.split("\t", 7);
		if (c.length != 7) {
			throw new IllegalArgumentException("expected 7 tab-separated columns: " + line);
		}
		created = Long.parseLong(c[0].trim());
		last_updated = Long.parseLong(c[1].trim());
		part = c[2];
		cls = c[3];
		attr = unquote(c[4]);
		obj = unquote(c[5]);
		value = c[6];
		key = c[2] + "\t" + c[3] + "\t" + c[4] + "\t" + c[5];
	}

	boolean in(long since, long till) {
		return created <= till && last_updated >= since;
	}

	/** ["a","b\"c"] to its strings; escapes \" \ \n \t. */
	static List<String> unquote(String s) {
		s = s.trim();
		if (s.length() < 2 || s.charAt(0) != '[' || s.charAt(s.length() - 1) != ']') {
			throw new IllegalArgumentException("not a quoted list: " + s);
		}
		List<String> out = new ArrayList<String>();
		StringBuilder tok = null;
		for (int i = 1; i < s.length() - 1; i++) {
			char ch = s.charAt(i);
			if (tok == null) {
				if (ch == '"') {
					tok = new StringBuilder();
				} else if (ch != ',' && ch != ' ') {
					throw new IllegalArgumentException("bad quoted list: " + s);
				}
			} else if (ch == '\\') {
				char n = s.charAt(++i);
				tok.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
			} else if (ch == '"') {
				out.add(tok.toString());
				tok = null;
			} else {
				tok.append(ch);
			}
		}
		if (tok != null) {
			throw new IllegalArgumentException("unterminated quoted list: " + s);
		}
		return out;
	}
}
