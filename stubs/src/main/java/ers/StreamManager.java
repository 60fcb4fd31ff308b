/*
 * Stand-in (module stubs/) for the ERS stream manager, with the "mts" input stream only.
 * The messages of partition P are the lines of $ROOT/P/mts/messages (format in
 * stubs/README.md). add_receiver(receiver, "mts", {P, expression}) needs the MTS server
 * ($ROOT/P/is/repository/MTS) and tails the file from its current end on a daemon thread,
 * calling receive for each new message that the expression selects; the tail ends when the MTS
 * server goes or restarts (new time), as a real subscription is lost with its server.
 * Expressions: "*", or terms KEY=VALUE (KEY: sev, app, msg (the message id), qual) joined by
 * "and" / "or" ("and" binds tighter).
 */
package ers;

import ipc.InvalidObjectException;
import ipc.InvalidPartitionException;
import ipc.Partition;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mts.BadExpression;
import mts.PublicationFailure;

public class StreamManager {
	static final long POLL_MS = 200;
	private static final StreamManager instance = new StreamManager();
	private static final Pattern TERM = Pattern.compile("(sev|app|msg|qual)\\s*=\\s*([^\\s=]+)");

	private final Map<IssueReceiver, Tail> receivers = new HashMap<IssueReceiver, Tail>();

	public static StreamManager instance() {
		return instance;
	}

	public void add_receiver(IssueReceiver receiver, String stream, Object[] parameters) throws BadStreamConfiguration {
		if (!"mts".equals(stream) || parameters.length != 2) {
			throw new BadStreamConfiguration("Unknown ERS stream " + stream + " with " + parameters.length + " parameters", null);
		}
		Partition partition = new Partition(String.valueOf(parameters[0]));
		List<List<String[]>> expression;
		try {
			expression = parse(String.valueOf(parameters[1]));
		} catch (BadExpression e) {
			throw new BadStreamConfiguration("Cannot subscribe to MTS in partition " + partition.getName(), e);
		}
		int time;
		try {
			time = partition.lookup("is/repository", "MTS").app_context().time;
		} catch (InvalidPartitionException | InvalidObjectException | RuntimeException e) {
			throw new BadStreamConfiguration("Cannot subscribe to MTS in partition " + partition.getName(),
					new PublicationFailure("MTS server is not published in partition " + partition.getName(), e));
		}
		Tail tail = new Tail(receiver, partition, time, expression);
		Tail old;
		synchronized (receivers) {
			old = receivers.put(receiver, tail);
		}
		if (old != null) {
			old.running = false;
		}
		tail.start();
	}

	public void remove_receiver(IssueReceiver receiver) throws ReceiverNotFound {
		Tail tail;
		synchronized (receivers) {
			tail = receivers.remove(receiver);
		}
		if (tail == null) {
			throw new ReceiverNotFound("Receiver " + receiver + " is not subscribed");
		}
		tail.running = false;
	}

	/** An "or" list of "and" lists of {key, value}; empty for "*". */
	private static List<List<String[]>> parse(String expression) throws BadExpression {
		List<List<String[]>> or = new ArrayList<List<String[]>>();
		if (expression.trim().equals("*")) {
			return or;
		}
		for (String group : expression.trim().split("\\s+or\\s+")) {
			List<String[]> and = new ArrayList<String[]>();
			for (String term : group.split("\\s+and\\s+")) {
				Matcher m = TERM.matcher(term.trim());
				if (!m.matches()) {
					throw new BadExpression(expression);
				}
				and.add(new String[] { m.group(1), m.group(2) });
			}
			or.add(and);
		}
		return or;
	}

	private static boolean selects(List<List<String[]>> expression, Issue issue) {
		if (expression.isEmpty()) {
			return true;
		}
		for (List<String[]> and : expression) {
			boolean all = true;
			for (String[] t : and) {
				switch (t[0]) {
				case "sev": all &= issue.severity().name().equalsIgnoreCase(t[1]); break;
				case "app": all &= t[1].equals(issue.context().application_name()); break;
				case "msg": all &= t[1].equals(issue.getId()); break;
				default: all &= issue.qualifiers().contains(t[1]);
				}
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** One message line: groups of 8 tab-separated fields, the issue then each chained cause. */
	static Issue parseLine(String line) {
		String[] f = line.split("\t", -1);
		if (f.length % 8 != 0) {
			throw new IllegalArgumentException(f.length + " fields, not a multiple of 8");
		}
		Issue issue = null;
		for (int o = f.length - 8; o >= 0; o -= 8) {
			List<String> qualifiers = new ArrayList<String>();
			for (String q : f[o + 6].split(",")) {
				if (!q.trim().isEmpty()) {
					qualifiers.add(unescape(q.trim()));
				}
			}
			Map<String, String> parameters = new LinkedHashMap<String, String>();
			for (String p : f[o + 7].split(",")) {
				if (!p.trim().isEmpty()) {
					String[] kv = p.split("=", 2);
					parameters.put(unescape(kv[0].trim()), kv.length > 1 ? unescape(kv[1]) : "");
				}
			}
			long time = new BigDecimal(f[o + 4].trim()).movePointRight(3).longValue();
			issue = new Issue(Severity.valueOf(f[o].trim().toUpperCase()), unescape(f[o + 1]),
					new Context(unescape(f[o + 2]), unescape(f[o + 3])), time, unescape(f[o + 5]), qualifiers,
					parameters, issue);
		}
		return issue;
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				b.append(c == 't' ? '\t' : c == 'n' ? '\n' : c);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static class Tail extends Thread {
		private final IssueReceiver receiver;
		private final Partition partition;
		private final int time;
		private final List<List<String[]>> expression;
		private final File file;
		private long position;
		volatile boolean running = true;

		Tail(IssueReceiver receiver, Partition partition, int time, List<List<String[]>> expression) {
			super("MTS receiver " + partition.getName());
			setDaemon(true);
			this.receiver = receiver;
			this.partition = partition;
			this.time = time;
			this.expression = expression;
			this.file = new File(partition.directory(), "mts/messages");
			this.position = file.length();
		}

		@Override
		public void run() {
			while (running && mtsUnchanged()) {
				try {
					read();
					Thread.sleep(POLL_MS);
				} catch (IOException e) {
					System.err.println("Reading " + file + ": " + e);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private boolean mtsUnchanged() {
			try {
				return partition.lookup("is/repository", "MTS").app_context().time == time;
			} catch (InvalidPartitionException | InvalidObjectException | RuntimeException e) {
				return false;
			}
		}

		private void read() throws IOException {
			long length = file.length();
			if (length < position) {
				position = 0; // the file was truncated or replaced
			}
			if (length == position) {
				return;
			}
			byte[] bytes = new byte[(int) (length - position)];
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				in.seek(position);
				in.readFully(bytes);
			}
			int end = bytes.length;
			while (end > 0 && bytes[end - 1] != '\n') {
				end--;
			}
			position += end;
			for (String line : new String(bytes, 0, end, StandardCharsets.UTF_8).split("\n")) {
				if (line.trim().isEmpty() || !running) {
					continue;
				}
				Issue issue;
				try {
					issue = parseLine(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
				} catch (RuntimeException e) {
					System.err.println("Bad MTS message line in " + file + " (" + e + "): " + line);
					continue;
				}
				if (selects(expression, issue)) {
					try {
						receiver.receive(issue);
					} catch (RuntimeException e) {
						System.err.println("MTS receiver failed on " + issue + ": " + e);
					}
				}
			}
		}
	}
}
