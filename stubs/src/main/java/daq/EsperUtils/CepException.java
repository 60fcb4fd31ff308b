/* Stand-in (module stubs/) for the EsperUtils exceptions. */
package daq.EsperUtils;

public class CepException {
	/** An IS or ERS notification that cannot be turned into an event. */
	public static class InvalidEventException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidEventException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
