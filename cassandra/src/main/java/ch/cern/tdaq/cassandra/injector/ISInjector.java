package ch.cern.tdaq.cassandra.injector;

import ipc.Partition;

import is.Criteria;
import is.Repository;
import is.RepositoryNotFoundException;
import is.SubscriptionNotFoundException;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IS Injector class. Subscribes an ISCallback to one IS server of a partition, for the
 * information objects whose name matches the regex and, when given, whose type is infoname.
 */
public class ISInjector extends AbstractInjector {

	private static final Log log = LogFactory.getLog(ISInjector.class);
	/**
	 * IS servers are published under this IPC domain; AbstractInjector looks the server up there
	 * to check it is alive.
	 */
	private static final String ipc_domain_is = "is/repository";

	private final Partition partition;
	private final String server;
	private final Criteria criteria;
	private final ISCallback callback;

	/**
	 * The regex is compiled here, so an invalid one makes the constructor throw
	 * PatternSyntaxException.
	 */
	public ISInjector(String name, String partition_name, String server, String infoname, String regex) {
		super(name, partition_name, ipc_domain_is, server);
		this.partition = new Partition(partition_name);
		this.server = server;
		// Without a regex every object of the server is taken.
		this.criteria = new Criteria(Pattern.compile(regex == null ? ".*" : regex), infoname);
		// One callback serves every restart of this injector.
		this.callback = new ISCallback(partition, server);
	}

	@Override
	public void start() {
		try {
			new Repository(partition).subscribe(server, criteria, callback);
			log.info("Subscribed to IS server " + server + " in partition " + partition.getName());
			ISRUNNING = true;
		} catch (RepositoryNotFoundException e) {
			log.error("NOT subscribed to IS server " + server + " in partition " + partition.getName() + ": " + e);
			ISRUNNING = false;
		}
	}

	@Override
	public void stop(boolean isAlive) {
		try {
			// The subscription is identified by server and the same criteria object passed to
			// subscribe.
			new Repository(partition).unsubscribe(server, criteria);
			log.debug("Unsubscribed from IS server " + server + " in partition " + partition.getName());
		} catch (RepositoryNotFoundException | SubscriptionNotFoundException e) {
			log.debug("Unsubscribing from " + server + (isAlive ? "" : " (server gone)") + ": " + e);
		}
		// Set even when unsubscribing failed, so the next checkAndRestart subscribes again.
		ISRUNNING = false;
		log.debug("Stopped Injector: " + getName());
	}
}
