/* Stand-in (module stubs/): remove_receiver of a receiver that is not subscribed. */
package ers;

public class ReceiverNotFound extends Issue {
	private static final long serialVersionUID = 1L;

	public ReceiverNotFound(String message) {
		super(message);
	}
}
