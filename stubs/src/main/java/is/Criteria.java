/* Stand-in (module stubs/) for IS subscription criteria: a regular expression that the whole
 * object name (without the server prefix) must match, and a type name (null: any type). */
package is;

import java.util.Objects;
import java.util.regex.Pattern;

public class Criteria {
	private final Pattern namePattern;
	private final String typeName;

	public Criteria(Pattern namePattern, String typeName) {
		this.namePattern = namePattern;
		this.typeName = typeName;
	}

	public boolean matches(String objectName, String type) {
		return namePattern.matcher(objectName).matches() && (typeName == null || typeName.equals(type));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Criteria && ((Criteria) o).namePattern.pattern().equals(namePattern.pattern())
				&& Objects.equals(((Criteria) o).typeName, typeName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(namePattern.pattern(), typeName);
	}

	@Override
	public String toString() {
		return "name ~ " + namePattern.pattern() + (typeName == null ? "" : ", type " + typeName);
	}
}
