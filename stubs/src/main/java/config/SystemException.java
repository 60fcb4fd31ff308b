/* Stand-in (module stubs/) for the TDAQ config exception: the database cannot be read (file missing, bad XML, no RDB server). Unchecked. */
package config;

public class SystemException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
