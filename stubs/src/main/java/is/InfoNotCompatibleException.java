/* Stand-in (module stubs/): an IS object file whose values cannot be read (see stubs/README.md). */
package is;

public class InfoNotCompatibleException extends Exception {
	private static final long serialVersionUID = 1L;

	public InfoNotCompatibleException(String message, Throwable cause) {
		super(message, cause);
	}
}
