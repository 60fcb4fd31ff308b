/* Stand-in (module stubs/) for the ERS severities, lowest first. */
package ers;

public enum Severity { DEBUG, LOG, INFORMATION, WARNING, ERROR, FATAL }
