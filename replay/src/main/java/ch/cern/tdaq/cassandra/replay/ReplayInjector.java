/*
 * Replays ERS messages and OSIRIS IS data as an Injector. The constructor runs configure() at
 * once. configure() builds one ERS MessageCriteria per replay.run*.runnumber property, sorts and
 * merges those runs' time spans, and builds one IS reader per merged span. It then hands both
 * lists to a ReplayManager and configures it. start() launches run() once on a new thread; run()
 * waits for the configured flag, starts every IS reader, then calls replayMgr.replay().
 */
package ch.cern.tdaq.cassandra.replay;

import ch.cern.tdaq.cassandra.CEPProvider;
import ch.cern.tdaq.cassandra.config.Configuration;
import ch.cern.tdaq.cassandra.injector.Injector;

import ipc.servant;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReplayInjector implements Injector, Runnable {
  private static final Log log = LogFactory.getLog(ReplayInjector.class);

  /**
   * Guards start() so that only the first call creates the replay thread.
   */
  private AtomicBoolean started  = new AtomicBoolean(false);
  private AtomicBoolean stopping = new AtomicBoolean(false);

  private CEPProvider esper = CEPProvider.getInstance();
  private ReplayManager replayMgr;
  private List<MessageCriteria> replayCriteriaERS;
  private List<IISOsirisReader> replayCriteriaIS;
  /**
   * Set only after configure() completes without error; run() polls it before replaying.
   */
  private AtomicBoolean configured = new AtomicBoolean(false);

  private Thread replayThread;

  /**
   * Start and end of one run's ERS time range; end is mutable so that merging can widen an earlier
   * pair.
   */
  public static class TimePair implements Comparable<TimePair> {
    public Date start;
    public Date end;

    public TimePair(Date start, Date end) {
      this.start = start;
      this.end = end;
    }

    @Override
    public int compareTo(TimePair other) {
      // Orders by start only, so pairs with equal starts compare equal whatever their ends.
      return this.start.compareTo(other.start);
    }
  };

  /**
   * Configuration happens synchronously, so a disabled replay mode or any configuration failure
   * makes construction throw.
   */
  public ReplayInjector() {
    configure();
  }

  private synchronized void configure() {
    Configuration config = Configuration.getInstance();
    
    if (!config.getReplayMode()) {
      throw new RuntimeException("Replay mode disabled, will not configure Injector");
    }
    
    Properties allProp = config.getProperties();
    
    log.info("Replay properties: " + allProp.toString());

    try {
      ERSLogService ersService = new ERSLogService(ERSLogService.getNewConnection());
    
      replayCriteriaERS = new ArrayList<MessageCriteria>();
      replayCriteriaIS  = new ArrayList<IISOsirisReader>();
      
      //  List of time pairs (start-end) for OSIRIS IS
      ArrayList<TimePair> times = new ArrayList<TimePair>();
      
      //  Get current shell being used
      String shell = System.getenv("SHELL");
      // The shell runs the subprocess command with -c, and /bin/sh is used when SHELL is unset.
      if (shell == null) shell = "/bin/sh";
      
      // Lowercased so that the match against "subprocess" and "swig" ignores case; any other value
      // throws, but only once an OSIRIS reader is about to be built.
      String osirisImplMethod = allProp.getProperty("replay.osiris.method", "swig").toLowerCase();  // subprocess | swig
      String osirisPath       = allProp.getProperty("replay.osiris.path", "pbeast_osiris");
      String rawArgs          = allProp.getProperty("replay.osiris.rawargs", "");
      String osirisPartClass = allProp.getProperty("replay.osiris.partclass", "");
      String osirisPartClassAttr = allProp.getProperty("replay.osiris.partclassattr", "");
      
      Set<String> propertyNames = allProp.stringPropertyNames();
      
      /* Optional parameters for ERS replay. The time range of a run's ERS replay criteria may be taken from
       * another run with ".refrn", or set explicitly with ".since" and ".till" in the format
       * "yyyy-MM-dd HH:mm:ss", in UTC. "Since" and "till" override "refrn".
       * 
       * Example:
       * replay.run1005555.refrn=1005500
       * replay.run1005556.since=2017-04-02 13:45:30
       * replay.run1005556.till=2017-04-02 13:55:00
       */
      for (String propKey : propertyNames) {
        if (propKey.startsWith("replay.run") && propKey.endsWith(".runnumber")) {
          // For replay.run1005555.runnumber the prefix is replay.run1005555, which is the key for
          // that run's .refrn, .since and .till options.
          String runId      = propKey.substring(0, propKey.length() - ".runnumber".length());
          long   runNumber  = Long.parseLong(allProp.getProperty(runId + ".runnumber", ""));
          // A missing refrn defaults to 0, which keeps the run's own time range.
          long   runN_ref   = Long.parseLong(allProp.getProperty(runId + ".refrn", "0"));
          
          MessageCriteria criteriaERS = ersService.messageCriteriaFactory(runNumber);
          
          //  If actual run replay reference is set, override used time range
          if (runN_ref > 0) {
            MessageCriteria criteriaERS_ref = ersService.messageCriteriaFactory(runN_ref);
            
            criteriaERS.setBeginTime(criteriaERS_ref.getBeginTime());
            criteriaERS.setEndTime(criteriaERS_ref.getEndTime());
          }
          
          String t0 = allProp.getProperty(runId + ".since", "");
          String t1 = allProp.getProperty(runId + ".till", "");
          
          // Both bounds must be set, and one alone is ignored; times are read as UTC and passed on
          // as epoch seconds.
          if (t0.length() > 0 && t1.length() > 0) {
            //  Set used time to values specified explicitly
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            
            criteriaERS.setBeginTime( LocalDateTime.parse(t0, f).toEpochSecond(ZoneOffset.UTC) );
            criteriaERS.setEndTime(   LocalDateTime.parse(t1, f).toEpochSecond(ZoneOffset.UTC) );
          }
          
          replayCriteriaERS.add(criteriaERS);
    
          log.info("Added ERS criteria: " + criteriaERS);
          // The range is recorded after all overrides, so the OSIRIS spans follow the final ERS
          // ranges.
          times.add( new TimePair(criteriaERS.getBeginTimeDate(), criteriaERS.getEndTimeDate()) );
        }
      }
      
      log.info("Added ERS criterias: " + replayCriteriaERS.size());

      //  Put all timespans into increasing start time order
      Collections.sort(times);
      
      //  Merge overlapping OSIRIS times ranges
      for (int i=1; i < times.size(); ) {
        // This loop relies on the sort above. A pair starting at or before the previous end is
        // folded into it and removed, and i stays put so the next pair is tested against the
        // widened range: [10,20],[15,30],[30,40],[50,60] becomes [10,40],[50,60].
        if (times.get(i-1).end.compareTo(times.get(i).start) >= 0) {
          // A pair that lies wholly inside the previous one leaves that pair's end unchanged.
          if (times.get(i).end.compareTo(times.get(i-1).end) > 0)
            times.get(i-1).end = times.get(i).end;
          times.remove(i);
        }
        else i += 1;
      }

      //  OSIRIS replay only runs when a part class, part class attribute or raw arguments are set
      if (osirisPath.length() > 0 && 
          (osirisPartClass.trim().length() > 0 || osirisPartClassAttr.trim().length() > 0 || rawArgs.trim().length() > 0)) {
        // One reader is built for each merged span, so overlapping runs are not read twice.
        for (TimePair tp : times) {
          String t0 = GMTDateUtils.formatISOGMT(tp.start);
          String t1 = GMTDateUtils.formatISOGMT(tp.end);

          if (osirisImplMethod.equals("subprocess")) {
            log.info("OSIRIS subprocess method selected");
            
            //  Prepare command to start OSIRIS replay with --no-index over the time range
            List<String> command = new ArrayList<String>();
            
            // The part class takes precedence over the part class attribute when both are set,
            // while the swig branch below adds both.
            if (osirisPartClass.length() > 0 || osirisPartClassAttr.length() > 0) {
              command.add(shell);
              command.add("-c");

              if (osirisPartClass.length() > 0) {
                // The whole command line is a single argument to the shell's -c, so the shell
                // splits it, and the double quotes keep spaces in times and class names together.
                command.add(osirisPath + String.format(" --no-index -s \"%s\" -t \"%s\" --replay-part-class \"%s\" ", t0, t1, osirisPartClass));
              } else
              if (osirisPartClassAttr.length() > 0) {
                command.add(osirisPath + String.format(" --no-index -s \"%s\" -t \"%s\" --replay-part-class-attr \"%s\" ", t0, t1, osirisPartClassAttr));
              }
            } else {
              //  Command will be prepared completely by user. For single run replay, support the following extra parameters:
              //   [S]  - run start time
              //   [T]  - run end time
              
              rawArgs = rawArgs.replace("[S]", t0);
              // Raw arguments are used only when neither part class option is set.
              rawArgs = rawArgs.replace("[T]", t1);
              
              command.add(shell);
              command.add("-c");
              command.add(osirisPath + " " + rawArgs);
            }
            
            log.debug(command.toString());
            
            ISOsirisProcessReader reader = new ISOsirisProcessReader(command);
            // The reader is only created here; run() starts it.
            replayCriteriaIS.add(reader);
          } else if (osirisImplMethod.equals("swig")) {
            log.info("OSIRIS swig method selected");

            // The swig reader receives the same formatted times that the subprocess command would
            // use.
            ISOsirisSwigReader reader = new ISOsirisSwigReader(t0, t1);
            
            if (osirisPartClass.length() > 0) {
              reader.addPartClass(osirisPartClass);
            }
            
            if (osirisPartClassAttr.length() > 0) {
              reader.addPartClassAttr(osirisPartClassAttr);
            }
            
            replayCriteriaIS.add(reader);
          } else {
            throw new RuntimeException("missing or wrong replay.osiris.method setting in the properties file");
          }
        }
      } else {
        log.info("OSIRIS IS disabled.");
      }
      
      // The manager receives the complete ERS and IS lists before its configure() call, and
      // configured is set only after that call returns.
      replayMgr = new ReplayManager();
  
      replayMgr.setCriteriaERS(replayCriteriaERS);
      replayMgr.setCriteriaIS(replayCriteriaIS);
  
      replayMgr.configure();
    
      log.info("Replay Manager configured");
  
      configured.set(true);
    } catch (Exception e) {
      // Any failure, including a malformed date or run number, is wrapped and rethrown, which
      // leaves configured false.
      log.error("Failed to configure ReplayInjector: " + e);
      throw new RuntimeException( e );
    }
  }

  @Override
  public void run() {
    try {
      //  Test every second for "configured" switch
      int max_wait_sec = 60 * 5; // 5 mins
      
      // Polls once a second, up to 300 times; because the constructor configures synchronously,
      // this normally exits at once. An interrupt ends the wait early and falls through to the
      // check below.
      for (int i=0; i < max_wait_sec && !configured.get(); i += 1)
        Thread.sleep(1000);
    } catch (InterruptedException e) {
    }
      
    if (!configured.get()) {
      throw new RuntimeException("ReplayInjector not configured in 5 minutes, won't start!");
    }
      
    try {
      // The reader objects given to the manager in configure() are all started here, on this
      // thread, before replay() is called.
      for (IISOsirisReader replayISReader : replayCriteriaIS) {
        replayISReader.start();
      }
      
      log.info("Starting replay");
      
      replayMgr.replay();
      
      log.info("Replay completed");
    } catch (Exception e) {
      e.printStackTrace();
      log.error("Failed in replay: " + e);
      // The exception surfaces on the replay thread, not in the code that called start().
      throw new RuntimeException( e );
    }    
  }

  @Override
  synchronized public void start() {
    // Later calls, including those from checkAndRestart, return without creating another thread.
    if (!started.compareAndSet(false, true)) return;

    replayThread = new Thread(this);
    replayThread.start(); // call run()
  }

  @Override
  public void stop(boolean isAlive) {
    // Only records the request; the replay thread is neither interrupted nor joined here.
    stopping.set(true);
  }

  @Override
  public void checkAndRestart() {
    start();
  }

  @Override
  public boolean isRunning() {
    // Reports running whatever the replay thread's state.
    return true;
  }

  @Override
  public ServerState isServerAlive() {
    return ServerState.ACTIVE;
  }

  @Override
  public servant getIpcObject() {
    throw new RuntimeException("Unimplemented ");
  }
}
