/*
 * Stand-in (module stubs/) for an ERS issue: a message with an id (the class name for a local
 * issue), a severity, the context that raised it, its time, qualifiers, parameters and a chained
 * cause. Issues received from MTS are read from the partition's message file (stubs/README.md).
 */
package ers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Issue extends Exception {
	private static final long serialVersionUID = 1L;

	private final String id;
	private Severity severity = Severity.ERROR;
	private final Context context;
	private final long time;
	private final List<String> qualifiers = new ArrayList<String>();
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public Issue(String message) {
		this(message, (Throwable) null);
	}

	public Issue(String message, Throwable cause) {
		super(message, cause);
		this.id = getClass().getName();
		this.context = Context.local();
		this.time = System.currentTimeMillis();
	}

	/** The message is String.format(format, args). */
	public Issue(String format, Object[] args) {
		this(String.format(format, args));
	}

	/** An issue as received from the message stream; time in epoch milliseconds. */
	Issue(Severity severity, String id, Context context, long time, String text, List<String> qualifiers,
			Map<String, String> parameters, Issue cause) {
		super(text, cause);
		this.severity = severity;
		this.id = id;
		this.context = context;
		this.time = time;
		this.qualifiers.addAll(qualifiers);
		this.parameters.putAll(parameters);
	}

	public String getId() {
		return id;
	}

	public Severity severity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	public Context context() {
		return context;
	}

	/** Epoch milliseconds. */
	public long time() {
		return time;
	}

	public List<String> qualifiers() {
		return qualifiers;
	}

	public void addQualifier(String qualifier) {
		qualifiers.add(qualifier);
	}

	public Map<String, String> parameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return severity + " [" + id + "] " + getMessage();
	}
}
