/*
 * Checked error raised when a directive, listener or handler element is rejected.
 */
package ch.cern.tdaq.cassandra.directive;

public class InvalidDirectiveException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDirectiveException(String msg) {
        super(msg);
    }

}
