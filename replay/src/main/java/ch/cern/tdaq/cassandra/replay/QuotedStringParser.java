/*
 * Splits a bracketed list of double-quoted strings, such as ["a","b\"c"], into its unescaped
 * elements, using a two-state scanner over the characters between the brackets; every format error
 * throws RuntimeException.
 */
package ch.cern.tdaq.cassandra.replay;

import java.util.ArrayList;
import java.util.List;

public class QuotedStringParser {

	// Very primitive parser that reads '[' ']' - wrapped list of comma-separated strings of format: ["string1","string2"]
	public static List<String> unquoteAsList(String str) {

		if (str.length() < 2 || str.charAt(0) != '[' || str.charAt(str.length()-1) != ']')
			throw new RuntimeException("unquoteAsList: Invalid format: " + str);
		
		// State 0 means the scanner is between tokens, and state 1 means it is inside a quoted
		// token.
		int state = 0;
		int tokBeg = -1;
		
		// True when a token may start next, which is at the opening bracket or after a comma; a
		// comma seen while it is true, whether leading or doubled, is rejected.
		boolean before_separator = true;
		
		List<String> out = new ArrayList<String>();
		StringBuilder tmp = null;
		
		int i = 1;
		// The outer brackets are excluded from the scan, so [] yields an empty list and a ']'
		// inside quotes is kept as data.
		while (i < str.length()-1) {
			switch (state) {
			case 0: // space or comma
				switch (str.charAt(i)) {
				case ',':
					if (before_separator)
						throw new RuntimeException(String.format("unquoteAsList: Invalid char '%c' (%02x) at %d", str.charAt(i), (int)str.charAt(i), i));
					before_separator = true;
					break;
				case '"':
					if (before_separator == false)
						throw new RuntimeException(String.format("unquoteAsList: Missing comma, Invalid char '%c' (%02x) at %d", str.charAt(i), (int)str.charAt(i), i));
					state = 1;
					tokBeg = i + 1;
					tmp = new StringBuilder();
					break;
				case ' ':
					break;
				default:
					throw new RuntimeException(String.format("unquoteAsList: Invalid char '%c' (%02x) at %d", str.charAt(i), (int)str.charAt(i), i));
				}
				break;
			case 1: // data
				switch (str.charAt(i)) {
				// Only \", \\, \n and \t are accepted, and the extra i += 1 consumes the escaped
				// character. A backslash just before the closing bracket reads that bracket and
				// throws, and the error reports the backslash position.
				case '\\':
					// escaped \t, \n, \\, \" 
					switch (str.charAt(i + 1)) {
					case '"':
					case '\\':
						tmp.append(str.charAt(i + 1));
						i += 1;
					    break;
					case 'n':
					    tmp.append('\n');
                        i += 1;
					    break;
					case 't':
					    tmp.append('\t');
                        i += 1;
				        break;
				    default:
						throw new RuntimeException(String.format("unquoteAsList: Invalid char '%c' (%02x) at %d", str.charAt(i), (int)str.charAt(i), i));
					}
					break;
				case '"':
					// ending, finish token
					out.add(tmp.toString());
					tmp = null;
					state = 0;
					tokBeg = -1;
					before_separator = false;
					break;
				default:
					tmp.append(str.charAt(i));
					break;
				}
				break;
			}
			
			i += 1;
		}
		
		// Ending in state 1 means a token's closing quote was missing, as in ["abc].
		if (state != 0)
			throw new RuntimeException("unquoteAsList: Invalid format: " + str);
		
		return out;
	}
}
