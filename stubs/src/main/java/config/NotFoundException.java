/* Stand-in (module stubs/) for the TDAQ config exception: no such object, class, attribute or relationship. Unchecked. */
package config;

public class NotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}
