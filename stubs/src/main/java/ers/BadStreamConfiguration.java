/* Stand-in (module stubs/): an ERS stream could not be set up; getCause() says why. */
package ers;

public class BadStreamConfiguration extends Issue {
	private static final long serialVersionUID = 1L;

	public BadStreamConfiguration(String message, Throwable cause) {
		super(message, cause);
	}
}
