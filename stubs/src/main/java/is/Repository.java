/*
 * Stand-in (module stubs/) for the IS repository of a partition. The objects of server S of
 * partition P are the files $ROOT/P/is/S/<object> (names starting with "." are ignored); S is
 * running while $ROOT/P/is/repository/S is published. A subscription is a daemon thread that
 * polls the folder and calls the listener; it ends when the server's IPC object goes or is
 * rewritten with a new time (a restart), as a real subscription is lost with its server.
 */
package is;

import ipc.InvalidObjectException;
import ipc.InvalidPartitionException;
import ipc.Partition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Repository {
	static final long POLL_MS = 250;

	/** Subscriptions of this process, by partition, server and criteria. */
	private static final Map<List<Object>, Subscription> subscriptions = new HashMap<List<Object>, Subscription>();

	private final Partition partition;

	public Repository(Partition partition) {
		this.partition = partition;
	}

	public void subscribe(String server, Criteria criteria, InfoListener listener) throws RepositoryNotFoundException {
		Subscription s = new Subscription(server, criteria, listener, serverTime(server));
		Subscription old;
		synchronized (subscriptions) {
			old = subscriptions.put(Arrays.<Object>asList(partition.getName(), server, criteria), s);
		}
		if (old != null) {
			old.running = false;
		}
		s.start();
	}

	public void unsubscribe(String server, Criteria criteria) throws RepositoryNotFoundException, SubscriptionNotFoundException {
		Subscription s;
		synchronized (subscriptions) {
			s = subscriptions.remove(Arrays.<Object>asList(partition.getName(), server, criteria));
		}
		if (s != null) {
			s.running = false;
		}
		serverTime(server);
		if (s == null) {
			throw new SubscriptionNotFoundException("No subscription to " + server + " in partition "
					+ partition.getName() + " with criteria " + criteria);
		}
	}

	private int serverTime(String server) throws RepositoryNotFoundException {
		try {
			return partition.lookup("is/repository", server).app_context().time;
		} catch (InvalidPartitionException | InvalidObjectException | RuntimeException e) {
			throw new RepositoryNotFoundException("IS server " + server + " does not exist in partition "
					+ partition.getName(), e);
		}
	}

	private class Subscription extends Thread {
		private final String server;
		private final Criteria criteria;
		private final InfoListener listener;
		private final int time;
		private final File folder;
		volatile boolean running = true;
		/** Objects seen at the last poll: their file time and content. */
		private final Map<String, Object[]> known = new HashMap<String, Object[]>();

		Subscription(String server, Criteria criteria, InfoListener listener, int time) {
			super("IS subscription " + partition.getName() + "/" + server + " (" + criteria + ")");
			setDaemon(true);
			this.server = server;
			this.criteria = criteria;
			this.listener = listener;
			this.time = time;
			this.folder = new File(partition.directory(), "is/" + server);
		}

		@Override
		public void run() {
			boolean first = true;
			while (running && serverUnchanged()) {
				poll(first);
				first = false;
				try {
					Thread.sleep(POLL_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private boolean serverUnchanged() {
			try {
				return serverTime(server) == time;
			} catch (RepositoryNotFoundException e) {
				return false;
			}
		}

		private void poll(boolean first) {
			Set<String> seen = new HashSet<String>();
			String[] names = folder.list();
			for (String name : names == null ? new String[0] : names) {
				if (name.startsWith(".")) {
					continue;
				}
				File f = new File(folder, name);
				long modified = f.lastModified();
				Properties content = new Properties();
				try (InputStream in = new FileInputStream(f)) {
					content.load(in);
				} catch (IOException e) {
					continue; // removed meanwhile, or a folder
				}
				if (!criteria.matches(name, content.getProperty("is.type"))) {
					continue;
				}
				seen.add(name);
				Object[] old = known.put(name, new Object[] { modified, content });
				InfoEvent info = new InfoEvent(server + "." + name, content, modified * 1000);
				if (old == null && first) {
					if (listener instanceof InfoSubscribedListener) {
						notify(2, info);
					}
				} else if (old == null) {
					notify(0, info);
				} else if ((Long) old[0] != modified || !old[1].equals(content)) {
					notify(1, info);
				}
			}
			for (String name : new HashSet<String>(known.keySet())) {
				if (!seen.contains(name)) {
					Properties last = (Properties) known.remove(name)[1];
					notify(3, new InfoEvent(server + "." + name, last, System.currentTimeMillis() * 1000));
				}
			}
		}

		private void notify(int what, InfoEvent info) {
			try {
				switch (what) {
				case 0: listener.infoCreated(info); break;
				case 1: listener.infoUpdated(info); break;
				case 2: ((InfoSubscribedListener) listener).infoSubscribed(info); break;
				default: listener.infoDeleted(info);
				}
			} catch (RuntimeException e) {
				System.err.println("IS listener of " + getName() + " failed on " + info.getName() + ": " + e);
			}
		}
	}
}
