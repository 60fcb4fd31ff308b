/* Stand-in (module stubs/): an MTS subscription expression that does not parse. */
package mts;

public class BadExpression extends ers.Issue {
	private static final long serialVersionUID = 1L;

	public BadExpression(String expression) {
		super("Bad MTS subscription expression '" + expression + "'");
	}
}
