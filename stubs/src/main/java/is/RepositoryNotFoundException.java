/* Stand-in (module stubs/): the IS server is not published in the partition. */
package is;

public class RepositoryNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public RepositoryNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
