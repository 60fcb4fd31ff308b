/*
 * Replays archived ERS messages and IS events through the shared Esper engine, with the engine
 * clock driven by the events' own timestamps. The ERS criteria and IS readers are passed in
 * through the two setters. configure must run first: for each ERS criterion it pulls the messages
 * from the log service, fetches and unpacks the matching OKS configuration into a local cache, and
 * queues the messages as an event series. replay then adds one series per non-empty IS stream and
 * keeps taking the first series from a priority queue. ERS events are sent at once, while IS
 * events are held until the timestamp changes, so only the latest one per partition and name at
 * each instant reaches the engine. At the end the known event types are written to the result
 * directory and the metric writers are closed.
 */
package ch.cern.tdaq.cassandra.replay;

import ch.cern.tdaq.cassandra.CEPProvider;
import ch.cern.tdaq.cassandra.config.Configuration;
import ch.cern.tdaq.cassandra.reader.ConfigReader;

import com.espertech.esper.client.EventBean;
import com.espertech.esper.client.EventPropertyDescriptor;
import com.espertech.esper.client.EventType;
import com.espertech.esper.client.UpdateListener;
import com.espertech.esper.client.metric.EngineMetric;
import com.espertech.esper.client.metric.StatementMetric;
import com.espertech.esper.client.time.CurrentTimeEvent;
import com.espertech.esper.client.time.CurrentTimeSpanEvent;
import com.espertech.esper.client.time.TimerControlEvent;

import daq.EsperUtils.ERSEvent;
import daq.EsperUtils.ISEvent;
import daq.EsperUtils.TypedObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registered as the listener of the two metric statements that initializeMetrics creates.
 */
public class ReplayManager implements UpdateListener
{
	static private final Log			log						= LogFactory.getLog(ReplayManager.class);
	/**
	 * Cached once at class load, so debug output in sendEventBlocking follows the logger level of
	 * that moment only.
	 */
	static final private boolean		IsLogDebugEnabled		= log.isDebugEnabled();

	/**
	 * Statement names given to the two metric EPL statements in initializeMetrics.
	 */
	private static final String					SA_REPLAY_ENGINE_METRIC					= "SA_REPLAY_ENGINE_METRIC";
	private static final String					SA_REPLAY_STATEMENT_METRIC				= "SA_REPLAY_STATEMENT_METRIC";

	/**
	 * Sorts the list in place by ascending run number. configure relies on this, so each
	 * partition's configuration is taken from its lowest-numbered run among the criteria.
	 */
	public static void sort(List<MessageCriteria> toSort)
	{
		Collections.sort(toSort, new Comparator<MessageCriteria>()
		{
			@Override
			public int compare(MessageCriteria mCrit1, MessageCriteria mCrit2)
			{
				Long run1 = mCrit1.getRun().getRunNumber();
				Long run2 = mCrit2.getRun().getRunNumber();
				return run1.compareTo(run2);
			}
		});
	}

	/**
	 * Held by replay for its whole run, so a second concurrent or nested call fails instead of
	 * draining the shared queue twice.
	 */
	private final AtomicBoolean replayIsRunning = new AtomicBoolean(false);
	/**
	 * Counts the ERS events produced by conversion in configure; one message can yield several
	 * events.
	 */
	private final AtomicLong replayErsMessageCounter = new AtomicLong(0);
	/**
	 * Counts every event that replay takes from a series, ERS and IS alike; the final log
	 * subtracts the ERS count to report the IS events.
	 */
	private final AtomicLong replayIsMessageCounter = new AtomicLong(0);
	private List<MessageCriteria> replayCriteriaERS;
	private List<IISOsirisReader> replayCriteriaIS;
	/**
	 * Filled with ERS series by configure and with IS series by replay, then drained by replay; a
	 * series goes back in after each event while it still has events.
	 */
	private PriorityQueue<EventSeries> allEvents = new PriorityQueue<>();

	private CEPProvider esper = CEPProvider.getInstance();
	private Configuration config = Configuration.getInstance();
	private long lastEventTime = -1;
	/**
	 * Engine time of the first timing event; zero means no event has set the clock yet.
	 */
	private long lastEsperTime = 0;
	private BufferedWriter statementMetrics = null;
	private BufferedWriter engineMetrics = null;

	/**
	 * Switches the engine to the external clock before anything else, so engine time moves only
	 * when replayed events advance it.
	 */
	public  ReplayManager()
	{
		initializeExternalTiming();
		ISReader.setInstance(new DummyISReader());
	}

	private void initializeExternalTiming()
	{
		// Initialize time control
		esper.sendEvent(new TimerControlEvent(TimerControlEvent.ClockType.CLOCK_EXTERNAL));
	}

	/**
	 * Creates the result directory, truncates both metric files and writes their tab-separated
	 * header rows. It then registers select-all statements on the engine and statement metric
	 * streams, with this object as their listener. An IO failure is rethrown unchecked, in which
	 * case no statement is registered.
	 */
	private void initializeMetrics()
	{
        try {
            new File(config.getResultDirectory()).mkdirs();
            engineMetrics = new BufferedWriter(new FileWriter(config.getResultDirectory()
                    + "/metricsEngine.txt", false));
    		engineMetrics.write(String.format("%s\t%s\t%s\t%s\n", "Timestamp", "InputCount", "InputCountDelta", "ScheduleDepth"));
    		engineMetrics.flush();
            statementMetrics = new BufferedWriter(new FileWriter(config.getResultDirectory()
                    + "/metricsStatements.txt", false));
    		statementMetrics.write(String.format("%s\t%s\t%s\t%s\t%s\t%s\t%s\n", "Timestamp", "StatementName", "CpuTime", "WallTime", "NumInput", "NumOutputIStream", "NumOutputRStream"));
    		statementMetrics.flush();
        } catch (IOException e) {
        	e.printStackTrace();
        	log.error(e);
        	throw new RuntimeException(e);
        }

		UpdateListener listener = this;
		esper.getEpAdministrator().createEPL("select * from com.espertech.esper.client.metric.EngineMetric", SA_REPLAY_ENGINE_METRIC).addListener(listener);
		esper.getEpAdministrator().createEPL("select * from com.espertech.esper.client.metric.StatementMetric", SA_REPLAY_STATEMENT_METRIC).addListener(listener);
	}

	@Override
	public void update(EventBean[] newEvents, EventBean[] oldEvents) {
		  // Incoming metrics events are ignored
	}

	/**
	 * Writes one tab-separated row per metric event, in the column order of the headers from
	 * initializeMetrics, and flushes after each row; any other underlying type throws. The writers
	 * must already have been opened by initializeMetrics.
	 */
	public void _update(EventBean[] newEvents, EventBean[] oldEvents)
	{
		if (newEvents != null && newEvents.length > 0)
		{
			for(int i=0; i<newEvents.length; i++)
			{
				EventBean eb = newEvents[i];
				if (eb.getUnderlying() instanceof EngineMetric)
				{
					EngineMetric s = (EngineMetric)eb.getUnderlying();
					try {
						engineMetrics.write(String.format("%d\t%d\t%d\t%d\n", s.getTimestamp(), s.getInputCount(), s.getInputCountDelta(), s.getScheduleDepth()));
						engineMetrics.flush();
					} catch (IOException e) {
						e.printStackTrace();
						log.error(e);
						throw new RuntimeException(e);
					}
				}
				else if (eb.getUnderlying() instanceof StatementMetric) {
					StatementMetric s = (StatementMetric)eb.getUnderlying();
					try {
						statementMetrics.write(String.format("%d\t%s\t%d\t%d\t%d\t%d\t%d\n", s.getTimestamp(), s.getStatementName(), s.getCpuTime(), s.getWallTime(), s.getNumInput(), s.getNumOutputIStream(), s.getNumOutputRStream()));
						statementMetrics.flush();
					} catch (IOException e) {
						e.printStackTrace();
						log.error(e);
						throw new RuntimeException(e);
					}
				}
				else {
					throw new RuntimeException("Unknown metrics event: " + eb.getEventType().getName() + ", " + eb.getUnderlying());

				}
			}
		}
		if (oldEvents != null && oldEvents.length > 0) {
			log.info("arg1" + oldEvents);
		}
	}

	/**
	 * Each writer is closed on its own and set to null, so a second call does nothing; close
	 * failures are printed, not rethrown.
	 */
	public void close()
	{
		try {
			if (engineMetrics != null)
				engineMetrics.close();
			engineMetrics = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (statementMetrics != null)
				statementMetrics.close();
			statementMetrics = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Events that are neither ERS nor IS leave the clock untouched. The first timed event sets the
	 * clock absolutely with CurrentTimeEvent. Later ones use CurrentTimeSpanEvent, which moves the
	 * clock forward to the event time and lets the engine fire scheduled work it passes on the
	 * way.
	 */
	private void sendExternalTimingEvent(Object nextEvent)
	{
		if (nextEvent instanceof ERSEvent == false && nextEvent instanceof ISEvent == false)
			return;
		long nextEventTime;
		if (nextEvent instanceof ERSEvent)
			nextEventTime = EventSeriesERS.getTimingAsMsec((ERSEvent)nextEvent);
		else if (nextEvent instanceof ISEvent)
			nextEventTime = EventSeriesIS.getTimingAsMsec((ISEvent)nextEvent);
		else
			throw new RuntimeException("Unknown event type");
		if (lastEsperTime == 0)
		{
			lastEsperTime = nextEventTime;
			esper.sendEvent(new CurrentTimeEvent(lastEsperTime));
			// Used only for logging; dividing by 1000 drops the sub-second part, so 1500 ms logs
			// as one second past the epoch.
			LocalDateTime nextTimeDate = LocalDateTime.ofEpochSecond(nextEventTime / 1000, 0, ZoneOffset.UTC);
			log.info("First timing event sent: " + nextEventTime + ": " + nextTimeDate);
		}
		else
		{
			esper.sendEvent(new CurrentTimeSpanEvent(nextEventTime));
		}
	}

	/**
	 * Builds multi-line debug text for an IS event. Each attribute is shown as key=(simple class
	 * name of its value) followed by the TypedObject text, with null in the parentheses when the
	 * value is null.
	 */
	static public String toString(ISEvent event)
	{
		// Build the attributes list
		StringBuilder attr = new StringBuilder();
		for(String key : event.getAttributes().keySet())
		{
			TypedObject o = event.getAttributes().get(key);
			attr.append(key);
			attr.append("=");
			attr.append("(" + (o.getValue() != null ? o.getValue().getClass().getSimpleName() : "null") + ")");
			attr.append(o);
			attr.append(", \n");
		}

		return new StringBuilder()
		.append("ISEvent [").append("\t").append("- operation=").append(event.getOperation()).append(", \n")
		.append("\t").append("- partition=").append(event.getPartitionName()).append(", \n")
		.append("\t").append("- server=").append(event.getServer()).append(", \n")
		.append("\t").append("- name=").append(event.getName()).append(", \n")
		.append("\t").append("- type=").append(event.getType()).append(", \n")
		.append("\t").append("- is_time=").append(event.getTimeMicro()).append(", \n")
		.append("\t").append("- creation_time=").append(event.getTimeCreation()).append(", \n")
		.append("\t").append("- attributes=").append(attr).append("\n")
		.append("]").toString();
	}

	/**
	 * Advances the clock first, then sends the event. Any Throwable from the engine is logged
	 * together with the event text and swallowed, so one failing event does not stop the replay
	 * loop.
	 */
	private void sendEventBlocking(Object nextEvent)
	{
		if (IsLogDebugEnabled)
		{
			if (nextEvent instanceof ISEvent)
				log.debug(toString((ISEvent)nextEvent));
			else
				log.debug(nextEvent);
		}
		// The clock moves to the event's time first, so that the event is processed at its own time
		sendExternalTimingEvent(nextEvent);
		try
		{
			esper.sendEvent(nextEvent);
		} catch (Throwable t)
		{
			if (nextEvent instanceof ISEvent)
				log.error("Throwable with ISEvent: " + toString((ISEvent)nextEvent), t);
			else if (nextEvent instanceof ERSEvent)
				log.error("Throwable with ERSEvent: " + nextEvent.toString(), t);
			else
				log.error("Throwable with event: " + t.toString(), t);

		}
	}

	/**
	 * Ensures that the file system is flushed to the disk.
	 */
	public static void syncFilesystem()
	{
		try {
			Runtime.getRuntime().exec(new String[] { "/bin/sync" });
		} catch (IOException e) {
			log.error("downloadConfiguration: ", e);
		}
	}

	/**
	 * Waits until the file is physically present in the file system
	 */
	public static void spinlockWhileFileNotExists(File file)
	{
		try {
			// Polls at most ten times, half a second apart, so about five seconds in all. It
			// returns silently whether or not the file appeared, and an interrupt ends the wait
			// early.
			for(int i=0; i<10 /* 5 sec max */; i++)
			{
				if (file.exists() == true)
					break;
				Thread.sleep(500); // 0.5 sec
			}
		} catch (InterruptedException e) {
			log.error(e);
		}
	}

	/**
	 * Returns the relative path of the cached OKS data file for the criterion's run, or null when
	 * the run's schema version is 0.0.
	 */
	private String downloadConfiguration(MessageCriteria mCrit) throws IOException
	{
		String version = mCrit.getRun().getConfigSchema();
		// A missing schema version is looked up through a fresh log service, whose connection is
		// closed afterwards; if the lookup fails it is logged and the check below then throws.
		if (version == null || version.length() < 1)
		{
			ERSLogService logservice = ERSLogService.getNewInstance();
			try
			{
				logservice.fillConfigSchemaOf(mCrit.getRun());
				version = mCrit.getRun().getConfigSchema();
			} catch (SQLException e)
			{
				log.error("fillConfigSchemaOf: ", e);
			} finally
			{
				try {
					logservice.getConnection().close();
				} catch (SQLException e) {
					log.error(e);
				}
			}
		}

		if (version == null || version.length() < 1)
		{
			throw new RuntimeException("Invalid configSchema value from Run");
		}
		else if (version.equals("0.0"))
		{
			log.warn("Partition with missing config schema: " + version + " - " + mCrit);
			return null;
		}
		else
		{
			// The version must split on the dot into exactly two parts; 123.45 gives schema part
			// 123 and data part 45, and for partition P the files are cache/P.123.45.tar.gz,
			// cache/P.123.45.data.xml and cache/123.schema.xml.
			String[] versionComponents = version.split("\\.");
			if (versionComponents.length != 2)
				throw new RuntimeException("Invalid configSchema value from Run");

			String cacheFolder = "cache/";
			new File(cacheFolder).mkdirs();

			String localFile = cacheFolder + mCrit.getPartition().getName()  + "." + version + ".tar.gz";
			File fLocalFile = new File(localFile);

			try
			{
				// The archive is downloaded only when it is not already cached, but it is unpacked
				// into the cache folder on every call.
				if (fLocalFile.exists() == false)
				{
					log.info("Downloading config version " + version);

					// Download from the web
					URL url = new URL("http://config-archive.example/cgi/getdata.sh?tdaq-04-00-01&oracle://atlas_oks/r&atlas_oks_archive&"
							+ versionComponents[0] + "&" + versionComponents[1] + "&ATLAS");
					try (ReadableByteChannel rbc = Channels.newChannel(url.openStream());
							FileOutputStream fos = new FileOutputStream(localFile))
					{
						fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
					}

					log.info("Download complete of config version " + version);
				}

				log.info("Uncompressing configuration " + localFile);
				// waitFor blocks until tar exits, so the unpacked files are in place before the
				// existence checks below.
				Runtime.getRuntime().exec(new String[] {"/bin/tar", "-C", "cache", "-xz", "-f", localFile }).waitFor();
			} catch (IOException | InterruptedException e)
			{
				// Download or unpack failures are only logged; the checks below then decide
				// whether the fallback tool runs.
				log.warn("Unable to download OKS configuration from CC website, trying ");
				//TODO: remove local file?
			}

			String oksDataFileName = cacheFolder + mCrit.getPartition().getName() + "." + version + ".data.xml";
			String oksSchemaFileName = cacheFolder + versionComponents[0] + ".schema.xml";

			// Canonical files are used only for the existence checks and logs; the relative data
			// file name is what gets returned.
			File fDataFileName = new File(oksDataFileName).getCanonicalFile();
			File fSchemaFileName = new File(oksSchemaFileName).getCanonicalFile();

			syncFilesystem();
			spinlockWhileFileNotExists(fDataFileName);
			spinlockWhileFileNotExists(fSchemaFileName);

			log.info("oksDataFileName=" + fDataFileName.getCanonicalPath() + " exists=" + fDataFileName.exists());
			log.info("oksSchemaFileName=" + fSchemaFileName.getCanonicalPath() + " exists=" + fSchemaFileName.exists());

			// If either file is missing, the external oks_get_data tool is run with the same
			// schema and data parts and the same two output names; a failure to start it is
			// rethrown unchecked.
			if (fDataFileName.exists() == false || fSchemaFileName.exists() == false)
			{
				log.info("Attempting to use 'oks_get_data' for fetching configuration " + version);
				try
				{
					Runtime.getRuntime().exec(new String[] {"oks_get_data",
							"-c", "oracle://atonr_oks/r", "-w", "atlas_oks_archive",
							"-s", versionComponents[0], "-n", versionComponents[1],
							"-m", oksSchemaFileName, "-f", oksDataFileName });

					syncFilesystem();
					spinlockWhileFileNotExists(fDataFileName);
					spinlockWhileFileNotExists(fSchemaFileName);
				} catch (IOException e)
				{
					log.error("error on 'oks_get_data': ", e);
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}

			return oksDataFileName;
		}
	}

	/**
	 * setCriteriaERS must be called first; that list is sorted in place here, and one log service
	 * connection serves all criteria and is closed at the end.
	 */
	public void configure()
	{
		// Sort all the criteria first
		sort(replayCriteriaERS);

		// Retrieve all messages matching all replay criteria (can be a lot)
		ERSLogService logservice = ERSLogService.getNewInstance();
		HashSet<String> registeredPartitions = new HashSet<>();
		try
		{
			for (MessageCriteria mCrit : replayCriteriaERS)
			{
				try
				{
					log.info("Selecting ERS messages on Partition: " + mCrit.getPartition()
							+ " User=" + mCrit.getUserName()
							+ " Run=" + mCrit.getRun()
							+ " Timeframe start=" + GMTDateUtils.formatISOGMT(mCrit.getBeginTimeDate())
							+ ", end="+ GMTDateUtils.formatISOGMT(mCrit.getEndTimeDate()));

					final Queue<ERSEvent> events = new ArrayDeque<>();
					// Each selected message is converted into one or more events, which are queued
					// in arrival order and counted.
					logservice.SelectMessages(mCrit, new ResultSetCallback<ERSMessage>() {
						@Override
						public void resultSetCallback(ERSMessage msg) {
							List<ERSEvent> list = ERSAdapter.convertERSMessageToEvent(msg);
							events.addAll(list);
							replayErsMessageCounter.addAndGet(list.size());
						}
					});

					// Both stay null when the run has no config schema, and the series then
					// carries no configuration.
					String oksDataFileName = null;
					config.Configuration oksConfig = null;
					try {
						oksDataFileName = downloadConfiguration(mCrit);
						if (oksDataFileName != null)
						{
							log.info("Loading Configuration from file " + oksDataFileName);
							oksConfig = new config.Configuration("oksconfig:" + System.getProperty("user.dir") + "/" + oksDataFileName);
							// Only the first criterion seen for a partition injects the
							// configuration; after sorting, that is the one with the lowest run
							// number. Later runs of that partition still carry their own
							// configuration in their series.
							if (!registeredPartitions.contains(mCrit.getPartition().getName()))
							{
								registeredPartitions.add(mCrit.getPartition().getName());
								ConfigReader.injectStaticConfiguration(mCrit.getPartition().getName(), oksConfig);
								log.info("Configuration for partition " + mCrit.getPartition().getName() + " loaded in Esper");
							}
						}
						else
							log.info("No configuration data file found for ERS criteria " + mCrit);
					} catch (IOException e)
					{
						log.error(e);
						throw new RuntimeException(e);
					}

					// Criteria with no events add no series, so replay never starts with an empty
					// ERS series.
					if (!events.isEmpty())
						allEvents.add(new EventSeriesERS(events, oksDataFileName, mCrit, oksConfig));
				}
				finally
				{
					log.info("Done Selecting ERS messages on partition: " + mCrit.getPartition() + " USER: " + mCrit.getUserName() + " RUN: " + mCrit.getRun());
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			log.error("Failed to get data from SQL: ", e);
			throw new RuntimeException(e);
		}
		finally
		{
			try {
				logservice.getConnection().close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists every event type known to the engine, sorted by name ignoring case, each as a block of
	 * property type and name lines.
	 */
	private String getEventTypes()
	{
		StringBuilder sb = new StringBuilder();
		EventType[] types = esper.getEpAdministrator().getConfiguration().getEventTypes();
		Arrays.sort(types, new Comparator<EventType>() {
			@Override
			public int compare(EventType type1, EventType type2) {
				return type1.getName().compareToIgnoreCase(type2.getName());
			}
		});
		for (EventType type : types)
		{
			sb.append(type.getName());
			sb.append(" { \n");
			for (EventPropertyDescriptor desc : type.getPropertyDescriptors())
			{
				sb.append("  " + desc.getPropertyType() + " " + desc.getPropertyName() + ";\n");
			}
			sb.append("}\n");
		}
		return sb.toString();
	}

	/**
	 * configure and setCriteriaIS must be called first, and every IS reader must already be
	 * started.
	 */
	public void replay()
	{
		if (!replayIsRunning.compareAndSet(false, true))
		{
			throw new RuntimeException("Already running, check your threads");
		}

		// The flag is cleared however the replay ends
		try
		{
			// Register an event series for every non-empty IS stream
			for (IISOsirisReader isReader : replayCriteriaIS)
			{
				ISOsirisEventTracker isTracker = new ISOsirisEventTracker(isReader);

				if (!isReader.isStarted())
					throw new RuntimeException("The IS stream from OSIRIS has not been started.");

				// either we get null object or a real event
				if (isTracker.peekNextISEvent() != null)
					allEvents.add(new EventSeriesIS(isTracker));
				else
					log.error("The IS stream from OSIRIS is empty: " + isReader.toString());
			}

			// This map will be used to accumulate the IS events that have the same timing, so that we minimize evaluation
			HashMap<String, Object> events_to_eject = new HashMap<>();
			// Starts at -1, so the first event always triggers a flush of the still empty buffer.
			long last_event_timing = -1;

			// Priority queue, pick the next message with the smallest timestamp
			while (allEvents.size() > 0)
			{
				// The series is removed before its head is consumed and re-added afterwards,
				// because a PriorityQueue orders an element only when it is inserted.
				EventSeries series = allEvents.remove();
				if (!series.isEmpty())
				{
					series.hit();
					Object nextEvent = series.getNextEvent();
					long nextEvent_timing = -1;

					if (nextEvent instanceof ISEvent)
					{
						nextEvent_timing = EventSeriesIS.getTimingAsMsec((ISEvent)nextEvent);
					} else {
						if (nextEvent instanceof ERSEvent)
							nextEvent_timing = EventSeriesERS.getTimingAsMsec((ERSEvent)nextEvent);
						else
							throw new RuntimeException("Unknown object type");
					}

					// Check if input events have to be ejected
					if (nextEvent_timing != last_event_timing)
					{
						// Push all the buffered events into the queue with the latest state captured
						for(Object event : events_to_eject.values())
							sendEventBlocking(event);
						events_to_eject.clear();
					}

					if (nextEvent instanceof ISEvent)
					{
						ISEvent is_event = (ISEvent)nextEvent;
						// Keyed by partition and name, so a later IS event at the same time
						// replaces an earlier one for the same object.
						events_to_eject.put(is_event.getPartitionName() + "\t" + is_event.getName(), nextEvent);
					}
					else if (nextEvent instanceof ERSEvent)
					{
						// ERS events are sent at once, so at a shared timestamp they reach the
						// engine before that timestamp's buffered IS events.
						sendEventBlocking(nextEvent);
					}

					last_event_timing = nextEvent_timing;

					// has to be done last because it shifts the internal pointer of the buffer
					series.removeNextEvent();
					replayIsMessageCounter.incrementAndGet();

					// still some messages in that stream
					if (!series.isEmpty())
						allEvents.add(series);
				}
			}

			// Flushes the IS events of the final timestamp, since no later timing change will
			// release them.
			for(Object event : events_to_eject.values())
				sendEventBlocking(event);
			events_to_eject.clear();


			// Save the types in a file
			try
			{
				// A failure writing the type list is only logged and does not fail the replay.
				String eventTypesFileName = config.getResultDirectory() + "/eventTypes.txt";
				BufferedWriter et = new BufferedWriter(new FileWriter(eventTypesFileName, false));
				et.write(getEventTypes());
				et.close();
			} catch (IOException e) {
				log.error(e);
			}
		} finally
		{
			replayIsRunning.set(false);
		}
		// Reached only when the replay completes without an exception. For example, 5 ERS and 3 IS
		// events give a total counter of 8, and the log reports IS 3.
		log.info("REPLAY FINISH"
				+ " - ERS MSG COUNTER: " + replayErsMessageCounter.get()
				+ " IS MSG COUNTER: " + (replayIsMessageCounter.get() - replayErsMessageCounter.get()));
		this.close();
	}

	/**
	 *
	 * @param msgCriteria The message criteria
	 * @return An array containing the fields as first element, and values as 2nd.
	 */
	public Object[][] selectRunStats(MessageCriteria msgCriteria) {
		ERSLogService logservice = null;
		try {
			logservice = ERSLogService.getNewInstance();
			RunStats stats = logservice.SelectRunStats(msgCriteria);

			Map<String, String> values = new HashMap<>();
			values.put("Run number", Long.toString(msgCriteria.getRun().getRunNumber()));
			values.put("Message count", Long.toString(stats.getMessageCount()));
			values.put("Begin time", Long.toString(stats.getBeginTime()));
			values.put("End time", Long.toString(stats.getEndTime()));
			values.put("Begin time (str)", stats.getBeginTimeStr());
			values.put("End time (str)", stats.getEndTimeStr());

			Object[][] args = new Object[values.size()][];
			int i = 0;
			for(Map.Entry<String, String> e : values.entrySet()) {
				args[i] = new String[] {e.getKey(), e.getValue()};
				i++;
			}
			// Rows are sorted by label so their order is fixed despite the HashMap: Begin time,
			// Begin time (str), End time, End time (str), Message count, Run number. Returns null
			// when the query fails.
			Arrays.sort(args, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] o1, Object[] o2)
				{
					return ((String)o1[0]).compareTo((String)o2[0]);
				}
			});

			return args;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("", e);
		} finally {
			try
			{
				logservice.getConnection().close();
			} catch (SQLException e)
			{
				e.printStackTrace();
				log.error("", e);
			}
		}
		return null;
	}

	/**
	 * Returns the earliest begin time and the latest end time over all the given criteria.
	 */
	public Long[] selectMinMax(List<MessageCriteria> toMerge)
	{
		// With these starting values an empty list returns MAX_VALUE and MIN_VALUE. Begins of 100
		// and 50 with ends of 200 and 300 give 50 and 300. Returns null on a database failure.
		long minBegin = Long.MAX_VALUE;
		long maxEnd = Long.MIN_VALUE;
		ERSLogService logservice = null;

		try
		{
			logservice = ERSLogService.getNewInstance();
			for (MessageCriteria mCrit : toMerge)
			{
				RunStats stats = logservice.SelectRunStats(mCrit.getPartition(), mCrit.getUserName(), mCrit.getRun());
				minBegin = Math.min(minBegin, stats.getBeginTime());
				maxEnd = Math.max(maxEnd, stats.getEndTime());
			}

			return new Long[] {minBegin, maxEnd};
		} catch (SQLException e)
		{
			e.printStackTrace();
			log.error("", e);
		}
		finally
		{
			try
			{
				logservice.getConnection().close();
			} catch (SQLException e)
			{
				e.printStackTrace();
				log.error("", e);
			}
		}
		return null;
	}

	/**
	 * Sets the search criteria for a replay session.<br/>
	 * @param criteria the criteria
	 */
	public void setCriteriaERS(List<MessageCriteria> criteria)
	{
		// Stored by reference; configure later sorts this same list in place.
		this.replayCriteriaERS = criteria;
	}

	/**
	 * Sets the search criteria for a replay session.<br/>
	 * @param criteria the criteria
	 */
	public void setCriteriaIS(List<IISOsirisReader> criteria)
	{
		// Stored by reference; replay iterates over it and wraps each reader in an event tracker.
		this.replayCriteriaIS = criteria;
	}

}
