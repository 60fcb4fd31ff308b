package ch.cern.tdaq.cassandra.event;

/**
 * An event is not suited to be converted in an ISEvent.
 */
public class InvalidEventException extends Exception {


    private static final long serialVersionUID = 1L;

	/**
	 * Wraps the underlying exception as the cause, so the original stack trace stays reachable
	 * from the caller.
	 */
	public InvalidEventException(String message,Exception cause) {
		super(message, cause);
	}

}
