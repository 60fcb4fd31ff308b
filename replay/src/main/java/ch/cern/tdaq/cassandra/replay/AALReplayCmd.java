/*
 * Command-line tool over the ERS message archive whose first argument picks one command: list
 * releases, partitions, users or runs, print one run's statistics, or read and replay a run. main
 * opens a single ERSLogService, and every command takes its arguments in the same order: release,
 * partition name, user, run number. It resolves names to a Partition and Run through that service.
 * The replay commands take the run's time window from SelectRunStats and start an external
 * pbeast_osiris process over that window as an IISOsirisReader. They then print its raw events,
 * print them through ISOsirisEventTracker, or give the ERS criteria and the reader to
 * ReplayManager.
 */
package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ISEvent;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AALReplayCmd {
    private static final Log log = LogFactory.getLog(AALReplayCmd.class);

    public static void main(String[] args) {

        // With no command nothing connects to the database; the error is only logged and main
        // returns.
        if (args.length == 0) {
            log.error("A command must be specified as an argument.");
            return;
        }

        // Lower bound on the metadata TIMESTAMP for the user and run queries; with 0, only rows
        // whose TIMESTAMP is above zero are listed.
        long referenceTimestamp = 0L;

        // getNewInstance rethrows any connection failure as a RuntimeException, and this call sits
        // before the try below, so such a failure leaves main uncaught.
        ERSLogService arComponent = ERSLogService.getNewInstance();
        if (arComponent == null) {
            log.error("Can't connect to database server.");
            return ;
        }    
        
        // Too few arguments raise ArrayIndexOutOfBoundsException and a bad run number raises
        // NumberFormatException; both reach the last catch and are printed as stack traces.
        try {
            if (args[0].equals("list-releases")) {
                // true asks for the releases in ascending order.
                List<String> releaseList = arComponent.SelectTDAQreleases(true);
                for (String r : releaseList) {
                    System.out.println(r);
                }
            } else if (args[0].equals("list-partitions")) {
                List<Partition> partitions = arComponent.SelectTDAQPartition(args[1]);
                for (Partition partition : partitions) {
                    System.out.println(partition.getName() + " (" + partition.getId() + ")");
                }
            } else if (args[0].equals("list-users")) {
                // Takes a release and a partition name; an unknown pair gives -1, which is still
                // passed on as the partition id.
                long partitionId = partitionId(arComponent, args[1], args[2]);
                List<String> users = arComponent.SelectTDAQPartitionUsers(partitionId, referenceTimestamp);
                for (String username : users) {
                    System.out.println(username);
                }
            } else if (args[0].equals("list-runs")) {
                String release = args[1];
                String partitionName = args[2];
                String username = args[3];
                long partitionId = partitionId(arComponent, release, partitionName);
                List<Run> resultSet = arComponent.SelectRuns(partitionId, username, referenceTimestamp);
                for (Run r : resultSet) {
                    // Prints the run number, its metadata timestamp as an ISO date in GMT, and the
                    // raw timestamp value.
                    System.out.println(String.format("%d %s (GMT; %d)", r.getRunNumber(), GMTDateUtils.formatISOGMT(r.getTimestampAsDate()), r.getTimestamp()));
                }
            } else if (args[0].equals("run-info")) {
                String release = args[1];
                String partitionName = args[2];
                String username = args[3];
                long run_number = Long.parseLong(args[4]);
                // Resolved separately because SelectRunStats needs the Partition; when getRun
                // returns a run, this same lookup has already succeeded inside it, so p is not
                // null past the check below.
                Partition p = arComponent.getPartition(release, partitionName);
                Run r = arComponent.getRun(release, partitionName, username, referenceTimestamp, run_number);
                if (r == null) {
                    System.err.println("Unknown run");
                    return;
                }
                // Unlike list-runs, this line prints the date with Date.toString, in the JVM's
                // default time zone.
                System.out.println(String.format("%d %s (%d)", r.getRunNumber(), r.getTimestampAsDate().toString(), r.getTimestamp()));
                // Begin and end are the first and last ISSUED_WHEN of the run's messages; a run
                // with no messages reads 0 for both.
                RunStats rs = arComponent.SelectRunStats(p, username, r);
                System.out.println(String.format("\tBegin: %s", rs.getBeginTimeStr()));
                System.out.println(String.format("\tEnd: %s", rs.getEndTimeStr()));
                System.out.println(String.format("\tBegin GMT: %s", GMTDateUtils.formatISOGMT(rs.getBeginTimeDate())));
                System.out.println(String.format("\tEnd GMT: %s", GMTDateUtils.formatISOGMT(rs.getEndTimeDate())));
                System.out.println(String.format("\tMessage count: %d", rs.getMessageCount()));
                System.out.println();
            } else if (args[0].equals("replay-run") || args[0].equals("list-osiris-events") || args[0].equals("list-is-events")) {
                String release = args[1];
                String partitionName = args[2];
                String username = args[3];
                long run_number = Long.parseLong(args[4]);
                Partition p = arComponent.getPartition(release, partitionName);
                Run r = arComponent.getRun(release, partitionName, username, referenceTimestamp, run_number);
                if (r == null) {
                    System.err.println("Unknown run");
                    return;
                }
                
                RunStats rs = arComponent.SelectRunStats(p, username, r);            
                
                // The same GMT strings go into the log line and into the -s and -t arguments of
                // the external process, so the log shows the window actually requested.
                String timeBegin = GMTDateUtils.formatISOGMT(rs.getBeginTimeDate());
                String timeEnd = GMTDateUtils.formatISOGMT(rs.getEndTimeDate());
                log.info(String.format("Replaying run %d from %s to %s", r.getRunNumber(), timeBegin, timeEnd));
                
                MessageCriteria criteria = new MessageCriteria(p, username, r);
                List<MessageCriteria> listCriteria = Arrays.asList(criteria);
                                
                // Fixed location of the pbeast_osiris executable used for every replay command.
                String pbeastOsiris = "/afs/cern.ch/user/s/sampleuser/private/online/pbeastosiris/x86_64-slc6-gcc47-opt/pbeast_osiris";
                String partClasses = "ATLAS;RunInfo,ATLAS;RCStateInfo,initial;RunInfo,initial;RCStateInfo";
                
                // IS events of the run's time window are read from an external pbeast_osiris process
                List<String> cmd = new ArrayList<String>();
                // bash -c lets the shell split the single command string and strip the quotes
                // around the time and class arguments; the quotes matter because the semicolons in
                // partClasses would otherwise end the shell command.
                cmd.add("/bin/bash");
                cmd.add("-c");
                cmd.add(pbeastOsiris
                                +  String.format(" --no-index -s \"%s\" -t \"%s\" --replay-part-class \"%s\" ", timeBegin, timeEnd, partClasses));

                IISOsirisReader iisOsirisReader = new ISOsirisProcessReader(cmd);
                // Started before any read; all three branches below read from this one reader.
                iisOsirisReader.start();

                if(args[0].equals("list-osiris-events")) {
                    // Only counts events for the closing log line.
                    AtomicLong msgCounter = new AtomicLong(0);
                    ISOsirisEvent iisOsirisEvent;
                    // A null event ends the loop.
                    while ( (iisOsirisEvent = iisOsirisReader.getNextOsirisEvent()) != null) {
                        System.out.println(iisOsirisEvent);
                        
                        msgCounter.incrementAndGet();    
                    }
                    log.info("REPLAY FINISH - IS MSG COUNTER: " + msgCounter.get());
                } else if(args[0].equals("list-is-events")) {
                    ISOsirisEventTracker tracker = new ISOsirisEventTracker(iisOsirisReader);
                    ISEvent iisEvent;
                    // Each pass pairs peekNextISEvent with nextISEvent to move on; a null peek
                    // ends the listing.
                    while ( (iisEvent = tracker.peekNextISEvent()) != null) {
                        System.out.println(iisEvent);
                        
                        tracker.nextISEvent();    
                    }                
                } else if(args[0].equals("replay-run")) {
                    // configure runs after both the ERS criteria and the IS reader are set, and
                    // before replay.
                    ReplayManager rm = new ReplayManager();
                    rm.setCriteriaERS(listCriteria);
                    rm.setCriteriaIS(Arrays.asList(iisOsirisReader));
                    rm.configure();
                    rm.replay();
                }
            } else {
                log.error("Unknown command");
                return;
            }
        } catch (SQLException e) 
        {
            log.error(e);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The partition's id, or -1 for an unknown release or partition name (getPartition gives null
     * then), which is logged.
     */
    private static long partitionId(ERSLogService arComponent, String release, String partitionName) throws SQLException {
        Partition part = arComponent.getPartition(release, partitionName);
        if (part == null) {
            log.error("Unknown release or partition name");
            return -1;
        }
        return part.getId();
    }
}
