/*
 * Singleton engine that builds the Esper statements and directives from the configuration
 * database, creates the event injectors, and keeps them running. configure must run before start:
 * it reads the database, registers initial statements and directives, and fills the injector map,
 * which start then walks. Injectors deliver events through sendEventNonBlocking, which runs each
 * send on a fixed thread pool under the read lock. The write lock is exposed so a database-update
 * path can exclude all in-flight sends. A JVM shutdown hook stops injectors, pools and Esper.
 */
package ch.cern.tdaq.cassandra;

import ch.cern.tdaq.cassandra.config.Configuration;
import ch.cern.tdaq.cassandra.directive.Schema;
import ch.cern.tdaq.cassandra.event.ConfigurationEvent;
import ch.cern.tdaq.cassandra.injector.Injector;
import ch.cern.tdaq.cassandra.injector.Injectors;
import ch.cern.tdaq.cassandra.modification.UpdateCallback;

import config.Subscription;
import config.SystemException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AALEngine {
	
	private final static Log log = LogFactory.getLog(AALEngine.class);
	private config.Configuration db;
	private Schema AALSchema;
	private final static AALEngine INSTANCE = new AALEngine();
	
	/**
	 * Initialising this field while INSTANCE is built also creates the CEPProvider singleton, so
	 * the Esper provider exists before configure runs.
	 */
	private final CEPProvider esper = CEPProvider.getInstance();
	private static Configuration configuration;
	private Map<String, Injector> injectors;
	
	/**
	 * Read from configuration when the class loads; a value of zero or less makes
	 * newFixedThreadPool throw IllegalArgumentException during class initialisation.
	 */
	private final static int NTHREADS =  ch.cern.tdaq.cassandra.config.Configuration.getInstance().getCallbackThreads();
	
	private final static ExecutorService injectorCallbackPool = Executors.newFixedThreadPool(NTHREADS);
	
	/**
	 * Two threads, one for each periodic task that start schedules, so discovery and restart never
	 * wait on each other.
	 */
	private final ScheduledExecutorService periodicScheduler = Executors.newScheduledThreadPool(2); 
	
	/**
	 * Stays empty until configure copies the directive writer mask into it.
	 */
	private String rootWriter = ""; 
	
	/**
	 * Event sends share the read lock and may overlap each other, while a write-lock holder runs
	 * alone.
	 */
	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock read = readWriteLock.readLock();
	private final Lock write = readWriteLock.writeLock();
    
	public final void readLock() {
		read.lock();
	}
	
	public final void readUnlock() {
		read.unlock();
	}
	
	/**
	 * Public so a caller outside the engine can block all event dispatch while it changes
	 * statements; each writeLock must be paired with writeUnlock.
	 */
	public final void writeLock() {
		write.lock();
	}
	
	public final void writeUnlock() {
		write.unlock();
	}
		
	public static final AALEngine getInstance() {
		return INSTANCE;
	}
	
	public final CEPProvider getEsper() {
		return esper;
	}
	
	/**
	 * Registering the hook here means any normal JVM exit, including a kill signal, calls shutdown
	 * once the singleton exists.
	 */
	private AALEngine() {
		configuration = Configuration.getInstance();
		injectors = new ConcurrentHashMap<String, Injector>();
		
		// Create the ShutdownHook
		ShutdownHook hook = new ShutdownHook();

		// Add the ShutdownHook to the Runtime.
		Runtime.getRuntime().addShutdownHook(hook);
	}
	
	/**
	 * The replay injector is created by reflection before the database is touched, so a missing or
	 * unloadable class aborts configure with a RuntimeException. The INIT event is sent after the
	 * initial statements exist but before any directive is registered, so only those statements
	 * see it; DIR follows the directives.
	 */
	public void configure() {
		log.info("Configuration phase started...");
		log.info("Reading configuration: "+configuration.toString());
		
		//Configuring replay Injector 
		Injector replayinjector = null;
		if (configuration.getReplayMode()) {
			try {
				log.info("Configuring ESPER in Replay mode, calling replay.ReplayInjector constructor");
				replayinjector = (Injector) Class.forName("ch.cern.tdaq.cassandra.replay.ReplayInjector").newInstance();
				log.info("ReplayInjector constructed, continue with ESPER configuration");
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		
		log.info("Loading OKS/RDB directives configuration: "+configuration.getRDBConfig());
		db = new config.Configuration(configuration.getRDBConfig());
		AALSchema = new Schema(db);
	
		// Parse initial statements from Database
		log.info("Registering initial statements... ");
		esper.registerStatementsFromDatabase(AALSchema);	
		
		//Send notification to all the initial statements to start processing
		ConfigurationEvent event = new ConfigurationEvent("INIT");
		esper.sendEvent(event);
		
		// Parse the root writer configuration mask
		rootWriter = configuration.getDirectiveWriterMask();
		log.info("Directives Writers mask set to:"+rootWriter);
		
		// Parse directives from Database
		log.info("Parsing directives... ");
		esper.registerDirectivesFromDatabase(AALSchema);
		
		esper.sendEvent(new ConfigurationEvent("DIR"));
		
		// Let's create some Injectors
		if (configuration.getReplayMode()) {
			log.info("Starting Replay injector...");
			injectors.put("replayinjector", replayinjector);
		} else {
			log.info("Parsing MRS injectors...");
			injectors.putAll(Injectors.parseERSInjectorFromConfig());
			log.info("Parsing IS injectors...");
			injectors.putAll(Injectors.parseISInjectorFromConfig());
			log.info("Parsing Dynamic IS injectors...");
			injectors.putAll(Injectors.parseSmartISInjector());

		}
		
		log.info("Configuration phase done.");
	}
	
	/**
	 * Call only after configure. injectors is a ConcurrentHashMap: discovery adds injectors while
	 * the restart task walks them on the other scheduler thread.
	 */
	public void start() {
		log.info("Starting Injectors... ");
		// Each injector is checked independently; an exception is logged so one failing injector
		// does not prevent the others from starting.
		for (Map.Entry<String,Injector> entry : injectors.entrySet())  
		{
			try {
				log.info("inj-key: "+entry.getKey());
				entry.getValue().checkAndRestart();
			} catch (Exception e) {
				log.error("Shall not happen: exception in start/stop of an Injector: "+e);
				e.printStackTrace();
			}
			
		}
		log.info("Injectors started ");
		
		//Send "POST" notification to all the statements
		esper.sendEvent(new ConfigurationEvent("POST"));
		
		// Register a callback to listen on database updates
		
		if (configuration.getRDBConfig().contains("rdbconfig")) {
			Subscription subscription = new Subscription(new UpdateCallback(db, this),
					"Changing in database!");
			
			try {
				db.subscribe(subscription);
				log.info("Subscribed to RDB");
			} catch (SystemException e) {
				log.error("Failed to subscribe to RDB: "+e);
			}
		}
			
		Runnable checkForNewInjectorsTask = new Runnable() {
			public void run() {
				Injectors.checkForNewInjectors(injectors);
			}
		};
		
		// First discovery runs after 20 seconds, then 10 seconds after each run finishes, so runs
		// never overlap.
		periodicScheduler.scheduleWithFixedDelay(checkForNewInjectorsTask, 20, 10, TimeUnit.SECONDS);
		
		// Exceptions are caught per injector; an uncaught one would make scheduleWithFixedDelay
		// cancel all later runs of this task.
		Runnable restartInjectorsTask = new Runnable() {
			public void run() {
				for (Map.Entry<String,Injector> entry : injectors.entrySet())  
				{
					try {
						entry.getValue().checkAndRestart();
					} catch (Exception e) {
						log.error("Shall not happen: exception in start/stop of an Injector: "+e);
						e.printStackTrace();
					}		
				}
			}
		};
		
		periodicScheduler.scheduleWithFixedDelay(restartInjectorsTask, 0, 10, TimeUnit.SECONDS);
			
		log.trace("Waiting forever...");
		
		// start returns here; the scheduler's non-daemon threads keep the process alive after main
		// ends.
		Thread.yield();
		
		
	}
	
	/**
	 * Injectors are stopped before the pools, so no new callbacks arrive; shutdown lets queued
	 * send tasks finish but rejects new ones.
	 */
	public void shutdown() {
		log.info("Shutting down the engine...");
		for (Map.Entry<String,Injector> entry : injectors.entrySet())  
		{
			log.info("Stopping Injector: "+entry.getKey());
			entry.getValue().stop(true);
		}
		injectorCallbackPool.shutdown();
		periodicScheduler.shutdown();
		ch.cern.tdaq.cassandra.reader.ConfigReader.shutdown();
		CEPProvider.getInstance().stop();
	}
	
	private class ShutdownHook extends Thread { 
		@Override 
		public void run() {
			AALEngine.getInstance().shutdown();
		} 
	}
	
	public String getRootWriter() {
		return rootWriter;
	}
	
	/* Used by injectors upon callbacks to send events 
	 * Callback threads may run concurrently but 
	 * NOT WITH updateCallback threads.
	 */
	public void sendEventNonBlocking(final Object event) {
		Runnable sendEventTask = new Runnable() {
			public void run() {
				readLock();
				try {
					esper.sendEvent(event);
				} catch (Exception ex) {
					log.error("Very bad! Unexpected exception thrown "+ex);
				} finally {
					// Released in finally so a throwing send cannot leave the read lock held and
					// block writers forever.
					readUnlock();
				}
			}
		};
		try {
			injectorCallbackPool.execute(sendEventTask);
		} catch (RejectedExecutionException e) {
			log.error("Error submitting task: "+e);
			e.printStackTrace();
		} catch (NullPointerException e) {
			log.error("Error submitting task: "+e);
			e.printStackTrace();
		} catch (Exception e) {
			log.error("Very bad! Unexpected exception thrown "+e);
		}
	}
	
	/**
	 * Add an injector to the engine.
	 * 
	 * @param key
	 * @param injector
	 */
	public void addInjector(String key, Injector injector)
	{
		injectors.put(key, injector);
	}
	
}
