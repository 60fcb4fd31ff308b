/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * a (name, index) pair of a nested object name; index -1 is no array element.
 */
package osiris;

public class PairStringInt {
	private final String first;
	private final int second;

	public PairStringInt(String first, int second) {
		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}
}
