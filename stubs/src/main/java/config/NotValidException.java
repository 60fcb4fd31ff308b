/* Stand-in (module stubs/) for the TDAQ config exception: the object was removed from the database or the database was unloaded. Unchecked. */
package config;

public class NotValidException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotValidException(String message) {
		super(message);
	}
}
