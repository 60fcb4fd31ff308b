/*
 * Caches one TDAQ Configuration per partition and answers rule queries against it: whether a
 * component, hardware object, segment or device is in use, how many forks the HLTRCApplications
 * run, and whether the partition has its data-flow applications. Every query goes through
 * getConfiguration, which keeps a cached Configuration only while the RDB server's start time is
 * unchanged and nonzero, and reloads it otherwise. A subscription on each newly loaded
 * Configuration calls MyCallback on changes, which drops every cached entry so the next query
 * rebuilds it. Injecting a preloaded Configuration switches to static mode, where neither
 * invalidation path runs. The component, segment, fork and partition queries, getConfiguration and
 * the callback's clearing all hold the class lock.
 */
package ch.cern.tdaq.cassandra.reader;

import HLTPUDal.HLTRCApplication_Helper;

import ch.cern.tdaq.cassandra.utils.BooleanBean;
import ch.cern.tdaq.cassandra.utils.ComponentStatus;
import ch.cern.tdaq.cassandra.utils.IntegerBeam;

import config.Callback;
import config.Change;
import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.Subscription;
import config.SystemException;

import dal.AppConfig;
import dal.Component_Helper;
import dal.Computer;
import dal.HW_Object_Helper;
import dal.OnlineSegment;
import dal.Partition_Helper;
import dal.SegConfig;
import dal.SubstituteVariables;

import daq.EsperUtils.TypedObject;

import ipc.InvalidObjectException;
import ipc.InvalidPartitionException;
import ipc.Partition;
import ipc.servant;
import ipc.servantPackage.ApplicationContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import rdb.cursor;

/**
 * This class provides TDAQ Configuration API facilities to Cassandra infrastructure
 *
 */
public class ConfigReader {

    private static final Log log = LogFactory.getLog(ConfigReader.class);

    // for development - we can use just a preloaded Configuration
    static boolean static_config = false;
    /**
     * Implementation and server name form the connect string "rdbconfig:RDB@<partition>" built in
     * getConfiguration; the server name is also the object looked up in getRDBTimestamp to read
     * the start time.
     */
    final static String DB_DEFAULT_IMPLEMENTATION = "rdbconfig";
    final static String DB_DEFAULT_SERVER_NAME = "RDB";
    final static String DB_DEFAULT_SERVER_NAME_INITIAL = DB_DEFAULT_SERVER_NAME + "_INITIAL";
    final static String CLASS_PREFIX = "dal";
    final static TypedObject NoObject = new TypedObject(new Object());

    /**
     * Cache entry, mutated in place by getConfiguration. A null config means nothing usable is
     * loaded; start_time is the RDB start time the entry was loaded under, and 0 means the server
     * could not be reached.
     */
    static class ConfigInfo {
        Configuration config;
        int start_time;

        ConfigInfo(Configuration c, int t) {
            config = c;
            start_time = t;
        }
    }

    /**
     * Registered by getConfiguration on each Configuration it creates. Any change to a subscribed
     * class clears the cache for every partition, not only the one that changed, so the next
     * lookup for each partition finds no key and loads afresh.
     */
    static class MyCallback implements Callback {
        @Override
        public void process_changes(Change[] changes, Object arg) {
            if (static_config) {
                return;
            }

            log.info("Clear all configurations since we received a callback from RDB");

            // Under the class lock, so that no synchronized lookup is using them meanwhile
            synchronized (ConfigReader.class) {
                // unload all configs
                for (ConfigInfo ci : loaded_configs.values()) {
                    if (ci.config == null) {
                        continue;
                    }
                    // A SystemException from one entry is swallowed so the remaining entries are
                    // still unloaded; if unsubscribe throws, unload is skipped for that entry.
                    try {
                        ci.config.unsubscribe();
                        ci.config.unload();
                    } catch (SystemException ex) {
                    }
                }

                // Clearing after unloading means the next getConfiguration creates a new entry
                // instead of finding an unloaded Configuration.
                loaded_configs.clear();
            }
        }
    }

    /**
     * Maps partition name to its cached Configuration and the RDB start time it was loaded under.
     * A ConcurrentHashMap because shutdown walks it without holding the class lock.
     */
    static ConcurrentHashMap<String, ConfigInfo> loaded_configs = new ConcurrentHashMap<String, ConfigInfo>();

    /**
     * Returns the RDB server's application start time, which serves as a version stamp for the
     * cached Configuration: a restarted server reports a new time. Every failure path (invalid
     * partition or object, null servant, runtime error on the remote call) returns 0, which
     * callers treat as server not up.
     */
    static int getRDBTimestamp(String partition) {
        Partition p = new Partition(partition);

        servant rdb;
        try {
            rdb = p.lookup(cursor.class, DB_DEFAULT_SERVER_NAME);
        }
        catch (InvalidPartitionException | InvalidObjectException ex) {
            log.info("Partition " + DB_DEFAULT_SERVER_NAME + " server not up. Invalidating configuration for partition " + partition);
            return 0;
        }

        if (rdb == null) {
            log.info("Partition " + DB_DEFAULT_SERVER_NAME + " server not up. Invalidating configuration for partition " + partition);
            return 0;
        }

        ApplicationContext app_context;

        try {
            app_context = rdb.app_context();
        } catch (RuntimeException ex) {
            log.info("Partition " + DB_DEFAULT_SERVER_NAME + " server is not accessible: " + ex + ". Invalidating configuration for partition " + partition);
            return 0;
        }

        return app_context.time;
    }

    /**
     * Unloads all cached Configuration objects
     *
     */
    public static void shutdown() {
        // unload all configuration objects
        for (Map.Entry<String, ConfigInfo> e : loaded_configs.entrySet()) {
            if (e.getValue().config == null) {
                continue;
            }
            try {
                e.getValue().config.unsubscribe();
                e.getValue().config.unload();
            } catch (SystemException ex) {
                log.error("Failed to unload Configuration for partition " + e.getKey() + ": " + ex);
            }

            log.info("Unloaded Configuration for partition " + e.getKey());
        }
    }

    /**
     * Example: the cached entry was loaded at start time 1000. If RDB still reports 1000 the
     * cached Configuration is returned; if it reports 1200 after a restart, or 0 because it is
     * down, the old one is unloaded and the code falls through to load a new one.
     */
    static synchronized Configuration getConfiguration(String partition) {
        ConfigInfo ci;

        // Get cache element for that partition
        if (loaded_configs.containsKey(partition)) {
            ci = loaded_configs.get(partition);

            // Outside static mode a null config falls through to the reload below, so each call
            // retries loading.
            if (ci.config == null) {
                // this means we have false cache entry; in static mode it stays without configuration
                if (static_config) {
                    return null;
                }
            }
            else {

                log.debug("Configuration found for partition " + partition + ". Check if it's still valid.");
                int rdb_time = getRDBTimestamp(partition);

                // The nonzero check keeps a stale entry from matching when both the stored and the
                // current time are 0.
                if (static_config || (ci.start_time == rdb_time && rdb_time != 0)) {
                    log.debug("Cached Configuration for partition " + partition + " is OK");
                    return ci.config;
                }
                else {
                    log.info("Invalidating cached configuration for partition " + partition);

                    // invalidate - unloading
                    try {
                        ci.config.unsubscribe();
                        ci.config.unload();
                    } catch (SystemException ex) {
                    }

                    // The entry is kept but emptied; the start time is read again before
                    // reloading.
                    ci.config = null;
                    ci.start_time = rdb_time;
                }
            }
        }
        else { // Partition not yet loaded
            // A placeholder is stored before loading, so in static mode a partition that was never
            // injected keeps a null entry and returns null on every call.
            ci = new ConfigInfo(null, 0);
            loaded_configs.put(partition, ci);

            if (static_config) {
                return null;
            }
        }

        // Here we have configuration marked as expired/unloaded
        try {
            // starting time is different or it's changed
            ci.start_time = getRDBTimestamp(partition);

            if (ci.start_time == 0) {
                log.info("RDB for partition " + partition + " is not up");
                // Every path reaching here has a null config, so this returns null; the entry
                // keeps start_time 0 and the next call tries again.
                return ci.config;
            }

            log.info("Creating new Configuration for partition " + partition);

            ci.config = new Configuration(DB_DEFAULT_IMPLEMENTATION + ":" + DB_DEFAULT_SERVER_NAME + "@" + partition);

            // If the partition object is missing, the new Configuration is unloaded and the entry
            // left with a null config and nonzero start time, so later calls retry the load.
            dal.Partition p = Partition_Helper.get(ci.config, partition);

            if (p == null) {
                log.error("No partition with name " + partition + " found.");
                ci.config.unload();
                ci.config = null;
                return null;
            }

            // The converter is built from the partition object and registered before the
            // Configuration is returned to any caller.
            SubstituteVariables sv = new SubstituteVariables(p);
            ci.config.register_converter(sv);

            // Changes to objects of these four classes trigger MyCallback, which clears the whole
            // cache.
            Subscription sub = new Subscription(new MyCallback(), null);
            sub.add("BaseApplication");
            sub.add("Component");
            sub.add("HW_Object");
            sub.add("Partition");
            ci.config.subscribe(sub);
        } catch (SystemException ex) {
            // Any SystemException during loading leaves the entry with a null config, so callers
            // get null and the next call retries.
            log.error("Problem creating new partition Configuration: " + ex);
            ci.config = null;
        }

        return ci.config;
    }

    /**
     * Caches a preloaded Configuration for a partition and switches to static mode, for use in testing the rules engine.<br>
     * <br>
     * In static mode cached configurations are never invalidated and partitions without an injected configuration get none.
     *
     */
    public static synchronized void injectStaticConfiguration(String partition, Configuration config) {
        // Replaces any existing entry for the partition without unloading it. The start time of 0
        // is never compared, because static mode skips the validity check.
        log.info("Cache static configuration for partition " + partition);

        ConfigInfo ci = new ConfigInfo(config, 0);

        loaded_configs.put(partition, ci);

        static_config = true;
    }

    /**
     * Checks whether a module is enabled in a partition
     *
     */
    public static synchronized ComponentStatus isComponentEnabled(String partition, String type, String host) {
        // Sanity check for problem in the rule
        if (host == null) {
            // A null name returns notfound before any string handling below.
            log.error("Trying to get isComponentEnabled for NULL object! Check your ESPER code.");
            return new ComponentStatus("notfound");
        }

        // Computer objects are named by fully qualified host name
        if (type.equals("Computer") && !host.contains(".")) {
            // Computer objects are looked up by fully qualified name, so a bare host name without
            // a dot gets a fixed domain suffix.
            host += ".cern.ch"; // TODO: could be multiple domain names
        }

        // Example: host "PMG-AGENT_pc-01" with any type becomes type Computer and host "pc-01".
        // The domain check above has already run, so no suffix is added to the stripped name.
        if (host.startsWith("PMG-AGENT_")) {
            log.trace("Looking for Computer instead of PMG-AGENT");

            type = "Computer";
            host = host.replaceFirst("PMG-AGENT_", "");
        }

        log.debug("Trying to get enabled status for " + type + "@" + host);

        try {
            Configuration c = getConfiguration(partition);
            if (c == null) {
                log.info("Problem reading partition configuration");
                return new ComponentStatus("notfound");
            }
            // A missing object raises NotFoundException, which the handler below turns into
            // notfound.
            ConfigObject o = c.get_object(type, host);

            // Component is tried first and judged disabled relative to this partition; only types
            // that are not Components fall to HW_Object, whose State attribute true means enabled.
            // Any other type returns notfound.
            if (c.try_cast(type, "Component")) {
                log.trace("Casted to Component");

                return (Component_Helper.get(c, o).disabled(Partition_Helper.get(c, partition)) ? new ComponentStatus("disabled")
                        : new ComponentStatus("enabled"));
            }
            else if (c.try_cast(type, "HW_Object")) {
                log.trace("Casted to HW_Object");
                return (HW_Object_Helper.get(c, o).get_State() ? new ComponentStatus("enabled")
                        : new ComponentStatus("disabled"));
            }
            else {
                // something terribly wrong here ...
                log.error("Component " + type + "@" + host + " can not be disabled! Check your rule.");
                return new ComponentStatus("notfound");
            }
        } catch (NotFoundException ex) {
            // not really an error
            log.debug("Object " + type + "@" + host + " not found: " + ex);
            return new ComponentStatus("notfound");
        } catch (SystemException ex) {

            // System and runtime errors fall through to the final notfound, the same answer as a
            // missing object.
            log.info("Problem reading partition configuration " + ex);
        }
        catch (RuntimeException ex) {

            log.info("Problem reading partition configuration " + ex);
        }

        // exception happened
        return new ComponentStatus("notfound");
    }

    /*
     * for a given segConfig, finds all contained enabled segments
     */
    private static Set<SegConfig> getEnabledSegments(SegConfig se) {

        // Depth-first walk that returns the enabled nested segments, not se itself. A disabled
        // segment prunes its subtree: if A holds enabled B, B holds disabled C, and C holds D, the
        // result for A is just {B}.
        Set<SegConfig> ses = new HashSet<SegConfig>();
        log.trace("Navigate into segments of" + se.get_seg_id());
        for (SegConfig subseg : se.get_nested_segments()) {
            if (!subseg.is_disabled()) {
                ses.add(subseg);
                ses.addAll(getEnabledSegments(subseg));
            }
        }

        return ses;

    }

    /**
     * Checks whether a segment is enabled in a partition
     *
     */
    public synchronized static BooleanBean isSegmentEnabled(String partition, String segment_name) {
        // A null name returns false rather than failing in the comparisons below.
        if (segment_name == null) {
            log.error("Trying to get isComponentEnabled for NULL object! Check your ESPER code.");
            return new BooleanBean(false);
        }
        log.debug("Trying to get enabled status for Segment " + segment_name);
        try {
            Configuration conf = getConfiguration(partition);

            if (conf == null) {
                log.debug("No Configuration object, partition is not UP");
                return new BooleanBean(false);
            }
            else {
                log.debug("Valid Config found");
            }
            dal.Partition p = Partition_Helper.get(conf, partition);
            if (p == null) {
                log.error("No partition with name " + partition + " found.");
                return new BooleanBean(false);
            }
            else {
                log.debug("Valid Partition " + p.UID() + " found");
            }

            OnlineSegment onlineSegment = p.get_OnlineInfrastructure();

            if (onlineSegment == null) {
                log.error("Online segment does not exist in partition " + partition);
                return new BooleanBean(false);
            }
            else {
                log.debug("Valid online segment found " + onlineSegment.UID());
            }
            // Builds the SegConfig tree rooted at the online segment, which getEnabledSegments
            // walks below.
            SegConfig onlineSegConfig = p.get_segment(onlineSegment.UID(), true, Integer.MAX_VALUE);

            if (onlineSegConfig == null) {
                log.error("Online segment was found in partition " + partition + " but SegConfig could not be constructed.");
                return new BooleanBean(false);
            }
            else {
                log.debug("Valid online segconfig found");
            }

            // If the online segment is disabled, every segment in the partition is reported as not
            // enabled.
            if (onlineSegConfig.is_disabled()) {
                log.error("Online segment is disabled in partition " + partition);
                return new BooleanBean(false);
            }

            // getEnabledSegments never includes its root, so the online segment itself is matched
            // by UID here.
            if (segment_name.equals(onlineSegment.UID())) {
                return new BooleanBean(true);
            }

            log.debug("Now call getEnabledSegments");

            Set<SegConfig> enabledSegments = getEnabledSegments(onlineSegConfig);

            // Matched by segment id; no match, a missing object or any caught error all end in
            // false.
            for (SegConfig sec : enabledSegments) {
                if (sec.get_seg_id().equals(segment_name)) {
                    log.debug(segment_name + " is enabled in partition " + partition);
                    return new BooleanBean(true);
                }
            }
        } catch (NotFoundException ex) {
            // not really an error
            log.debug("Segment " + segment_name + " not found: ", ex);
        } catch (SystemException ex) {
            log.info("Problem reading partition configuration ", ex);
        }
        catch (RuntimeException ex) {
            log.info("Failed to get enabled Segments, partition: " + partition + ". Cause: ", ex);
        }

        // didn't find the segment into the list of enabled ones
        // it means it's disabled
        return new BooleanBean(false);
    }

    /**
     * gets the number of PUs in a partition - counted as the sum of forks of HLTRCApplications in the partition
     *
     */
    public synchronized static IntegerBeam getNumForks(String partition) {
        // Only HLTRCApplication instances are collected; ids and computers are passed as null to
        // get_all_applications.
        String[] classes = {
                "HLTRCApplication"
        };

        int sum_of_forks = 0;
        String[] ids = null;
        Computer[] computers = null;

        try {
            Configuration conf = getConfiguration(partition);

            if (conf == null) {
                log.debug("Configuration for " + partition + " cannot be read.");
                return new IntegerBeam(0);
            }

            dal.Partition p = Partition_Helper.get(conf, partition);
            AppConfig[] applications = p.get_all_applications(classes, ids, computers);

            // for each HLTRCApplication in the partition, sum up its forks
            for (AppConfig app : applications) {
                // Example: two HLTRCApplications with 8 and 12 forks give 20. If an exception is
                // thrown mid-loop, the forks summed so far are returned.
                sum_of_forks += HLTRCApplication_Helper.cast(app.get_base_app()).get_numForks();
            }
        } catch (NotFoundException ex) {
            log.error("Object not found: ", ex);
        } catch (SystemException ex) {
            log.error("Problem reading partition configuration ", ex);
        }

        if (sum_of_forks == 0) {
            log.info("There are 0 PUs in partition " + partition);
        }

        return new IntegerBeam(sum_of_forks);
    }

    public synchronized static BooleanBean isPartitionOk(String partition) {
        // Sanity check for problem in the rule
        if (partition == null) {
            log.error("Trying to get isPartitionOk for NULL object! Check your ESPER code.");
            return new BooleanBean(false);
        }

        log.debug("Validating partition " + partition);

        try {
            Configuration conf = getConfiguration(partition);

            if (conf == null) {
                log.debug("No Configuration object, partition is not UP");
                return new BooleanBean(false);
            }
            else {
                log.debug("Valid Config found");
            }

            dal.Partition p = Partition_Helper.get(conf, partition);

            log.debug("Valid Partition " + p.UID() + " found");

            String[] classes = {
                    "HLTSVApplication", "DcmApplication"
            };
            String[] ids = null;
            Computer[] computers = null;
            // Collects applications of the HLTSV and DCM classes; ids and computers are passed as
            // null.
            AppConfig[] apps = p.get_all_applications(classes, ids, computers);

            // True only for two or more matching applications; exactly one yields false.
            if (apps.length > 1) {
                log.debug("there are apps of the good type");
                return new BooleanBean(true);
            }

            return new BooleanBean(false);

        } catch (NotFoundException ex) {
            log.error("Object not found: ", ex);
        } catch (SystemException ex) {
            log.error("Problem reading partition configuration ", ex);
        }

        return new BooleanBean(false);
    }

    /**
     * Returns the peer device names from the network monitoring database for interfaces of the
     * named device whose peer name begins with "pc". Any failure is logged and returns whatever
     * was collected, usually an empty list.
     */
    public static ArrayList<String> connectedHost(String device_name) {

        // query the mySQL database in network monitor
        final String driverPackageName = "com.mysql.jdbc.Driver";
        final String url = "jdbc:mysql://netmon-db.example/es";
        final String username = "ronly",
                password = "<password>";
        Connection con = null;
        PreparedStatement stmt = null;
        ArrayList<String> results = new ArrayList<String>();

        try {
            // Loads the JDBC driver class; a ClassNotFoundException lands in the generic Exception
            // handler.
            Class.forName(driverPackageName);
            con = DriverManager.getConnection(url, username, password);
            // The device name is bound as a parameter rather than concatenated into the SQL.
            stmt = con.prepareStatement("SELECT peer_device FROM core_device AS cd1 INNER JOIN core_interface AS ci1 ON cd1.id = ci1.device_id WHERE cd1.name = ? and ci1.peer_device like 'pc%'");
            stmt.setString(1, device_name);

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                results.add(rs.getString("peer_device"));
            }
            rs.close();
            stmt.close();
            con.close();
        } catch (SQLException sqle) {
            log.error("errors happen while importing JDBC");
        } catch (Exception e) {
            log.error("can not find JDBC driver");
        } finally {
            // The finally block closes the statement and connection when an exception skipped the
            // closes above.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException sqle) {
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException sqle) {
                log.error("error accessing database");
            }
        }
        return results;

    }

    /**
     * checks if a given device is in use in the partition if the partition is not UP it cannot be in use
     *
     */
    public static BooleanBean isDeviceInUse(String partition, String name) {
        // A null name counts as in use. A name containing "sw" is a switch: an edge or core switch
        // is reported in use outright, since its loss takes down a rack or the whole partition,
        // while other switches are resolved to the hosts connected to them.
        String edge_sw_name = "edge";
        String central_sw_name = "core";
        if (name == null) {
            log.error("No device passed to isDeviceInUse. Check your ESPER code");
            return new BooleanBean(true);
        }
        ArrayList<String> connectHosts = new ArrayList<String>();

        if (name.contains("sw")) {
            // network condition; if edge switch is down the whole rack is down
            // if central switch is down the whole partition is down
            if (name.contains(edge_sw_name) || (name.contains(central_sw_name))) {
                return new BooleanBean(true);
            }
            else {
                connectHosts = connectedHost(name);

            }

        }

        String[] classes = null;
        String[] ids = null;
        Computer[] computers = null;

        try {
            // Without a configuration the partition is not up, so nothing in it can be in use;
            // switch names matched above still return true first.
            Configuration conf = getConfiguration(partition);
            if (conf == null) {
                log.debug("No Configuration object, partition is not UP");
                return new BooleanBean(false);
            }
            dal.Partition p = Partition_Helper.get(conf, partition);
            // Null classes, ids and computers are passed, so applications of every class are
            // scanned.
            AppConfig[] applications = p.get_all_applications(classes, ids, computers);

            for (AppConfig a : applications) {
                String hostname = a.get_host().UID();
                // Matching is by substring on the host UID: device "pc-a1" matches host "pc-a1"
                // and also "pc-a10". With connected hosts ["pc-b2"], an application on "pc-b2-01"
                // also yields true.
                if (hostname.contains(name)) { return new BooleanBean(true); }

                for (String connHost : connectHosts) {
                    if (hostname.contains(connHost)) { return new BooleanBean(true); }
                }

            }

        } catch (NotFoundException ex) {
            log.error("Segment not found: ", ex);
        } catch (NullPointerException ex) {
            log.error("Unexpected: ", ex);
        } catch (SystemException ex) {
            log.error("Problem reading partition configuration ", ex);
        }

        return new BooleanBean(false);
    }

}
