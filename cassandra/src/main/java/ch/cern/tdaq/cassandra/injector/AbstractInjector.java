package ch.cern.tdaq.cassandra.injector;

import ipc.InvalidObjectException;
import ipc.InvalidPartitionException;
import ipc.Partition;
import ipc.servant;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Common part of the injectors: the IPC object of the server they subscribe to, and the
 * periodic restart of a subscription that is not running or whose server went away.
 */
public abstract class AbstractInjector implements Injector {

	private static final Log log = LogFactory.getLog(AbstractInjector.class);

	private final String name;
	private final String partition;
	private final String ipc_domain;
	private final String ipc_name;

	/**
	 * Volatile because isRunning() reads it without taking the object's lock.
	 */
	protected volatile boolean ISRUNNING = false;

	/** The server's IPC object and its start time when the injector was started. */
	private servant ipcObject = null;
	/**
	 * Compared with app_context().time on each check; a different value means the server
	 * restarted.
	 */
	private int serverTime = 0;

	public AbstractInjector(String name, String partition, String ipc_domain, String ipc_name) {
		this.name = name;
		this.partition = partition;
		this.ipc_domain = ipc_domain;
		this.ipc_name = ipc_name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A running injector whose server is no longer ACTIVE is stopped; a stopped one is started
	 * again, on the server's current IPC object.
	 */
	@Override
	public synchronized void checkAndRestart() {
		if (ISRUNNING) {
			ServerState state = isServerAlive();
			if (state == ServerState.ACTIVE) {
				return;
			}
			log.info("Server " + ipc_name + " of injector " + name + " is " + state + ", restarting");
			// stop is told the server is alive unless its IPC object is gone.
			stop(state != ServerState.EXPIRED);
		}
		try {
			// The lookup and time are refreshed before start, so the next check compares against
			// the server this subscription is made to.
			ipcObject = new Partition(partition).lookup(ipc_domain, ipc_name);
			serverTime = ipcObject.app_context().time;
		} catch (InvalidPartitionException | InvalidObjectException | RuntimeException e) {
			log.debug("Server " + ipc_name + " of injector " + name + " not available: " + e);
			// start is still attempted; the next check then reports EXPIRED and tries the lookup
			// again.
			ipcObject = null;
		}
		start();
	}

	@Override
	public boolean isRunning() {
		return ISRUNNING;
	}

	/**
	 * EXPIRED when the server's IPC object is gone, DOWN when it was restarted since the injector
	 * started (the subscription is lost), ACTIVE otherwise.
	 */
	@Override
	public ServerState isServerAlive() {
		if (ipcObject == null) {
			return ServerState.EXPIRED;
		}
		try {
			return ipcObject.app_context().time == serverTime ? ServerState.ACTIVE : ServerState.DOWN;
		} catch (RuntimeException e) {
			return ServerState.EXPIRED;
		}
	}

	@Override
	public servant getIpcObject() {
		return ipcObject;
	}
}
