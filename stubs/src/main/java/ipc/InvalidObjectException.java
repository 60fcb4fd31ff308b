/* Stand-in (module stubs/): no such object is published in the partition. */
package ipc;

public class InvalidObjectException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidObjectException(String object) {
		super("Object " + object + " is not published");
	}
}
