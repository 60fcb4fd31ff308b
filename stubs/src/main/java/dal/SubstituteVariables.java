/*
 * Stand-in (module stubs/) for dal.SubstituteVariables, a converter for Configuration.register_converter:
 * replaces ${NAME} in string values by the Value of the partition's Variable (relationship Parameters)
 * whose Name is NAME, else by the environment variable NAME; unknown names stay as they are.
 */
package dal;

import config.AttributeConverter;
import config.ConfigObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubstituteVariables implements AttributeConverter {
	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]*)\\}");
	private final Map<String, String> variables = new HashMap<String, String>();

	public SubstituteVariables(Partition partition) {
		for (ConfigObject v : partition.config_object().get_objects("Parameters")) {
			variables.put(v.get_string("Name"), v.get_string("Value"));
		}
	}

	public Object convert(Object value, ConfigObject obj, String attribute) {
		if (!(value instanceof String) || !((String) value).contains("${")) {
			return value;
		}
		Matcher m = VAR.matcher((String) value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = variables.containsKey(m.group(1)) ? variables.get(m.group(1)) : System.getenv(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
