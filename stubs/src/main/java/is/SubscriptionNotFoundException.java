/* Stand-in (module stubs/): no subscription with these criteria on this IS server. */
package is;

public class SubscriptionNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public SubscriptionNotFoundException(String message) {
		super(message);
	}
}
