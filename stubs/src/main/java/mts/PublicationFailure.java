/* Stand-in (module stubs/): the MTS server (IS server "MTS") is not published in the partition. */
package mts;

public class PublicationFailure extends ers.Issue {
	private static final long serialVersionUID = 1L;

	public PublicationFailure(String message, Throwable cause) {
		super(message, cause);
	}
}
