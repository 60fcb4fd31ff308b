/* Stand-in (module stubs/) for an IS type: the name of an information object's class. */
package is;

public class Type {
	private final String name;

	public Type(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
