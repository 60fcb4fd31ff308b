/*
 * Queries the ERS message archive over JDBC: releases and partitions from the partition table,
 * users and runs from the metadata table, and messages and per-run statistics from the log-message
 * table. Each run's configuration schema comes from a separate run-number database. One
 * connection, normally opened by getNewInstance, is held for the object's life and shared by all
 * archive queries. Each query prepares its own statement and closes its result set and statement
 * in finally. Name lookups build on one another: getPartition scans SelectTDAQPartition, getRun
 * resolves the partition then scans SelectRuns, and messageCriteriaFactory adds SelectRunStats to
 * bound the message time window.
 */
package ch.cern.tdaq.cassandra.replay;

import daq.coral.DBInfoExtractor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ERSLogService {
    private static final Log log = LogFactory.getLog(ERSLogService.class);

    /**
     * Shared by every archive query; nothing in this class closes it, so the code that created the
     * instance owns it.
     */
    private Connection connection;



    /**
     * Connection details come from the LOG_MANAGER logical name; an unresolvable name is logged
     * and rethrown unchecked. setLoginTimeout is global to DriverManager, so the 10-second limit
     * also covers later connections in the process, such as the run-number connection in
     * fillConfigSchemaOf.
     */
    public static Connection getNewConnection() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        DBInfoExtractor info = null;
        try {
            info = DBInfoExtractor.createFromLogicalName("LOG_MANAGER");
        } catch (DBInfoExtractor.BadInfoException e) {
            log.error("Failed to resolve LOG_MANAGER logical name for ERS archive query: " + e);
            throw new RuntimeException(e);
        }
        Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
        DriverManager.setLoginTimeout(10);
        log.info("Connecting to " + info.getConnectionString());
        return DriverManager.getConnection(info.getConnectionString(), info.getUser(), info.getPassword());
    }

    /**
     * Every failure of getNewConnection, checked or not, is rethrown as a RuntimeException, so
     * this method either returns an instance or throws.
     */
    public static ERSLogService getNewInstance() {
        Connection conn = null;
        try {
            conn = getNewConnection();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return new ERSLogService(conn);

    }

    public ERSLogService(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Releases come in ascending order by default.
     */
    public List<String> SelectTDAQreleases() throws SQLException {
        return SelectTDAQreleases(true);
    }



    public List<String> SelectTDAQreleases(boolean sortOrderAscending) throws SQLException {
        // Only one of these two fixed strings is appended, so the sort direction never comes from
        // caller text.
        String sortDirection = sortOrderAscending ? " ASC " : " DESC ";
        String sql_fetchsc = "SELECT DISTINCT(TDAQ_RELEASE) FROM ATLAS_LOG_MESSG.PARTITION_IDS ORDER BY TDAQ_RELEASE "
                + sortDirection;

        ResultSet rs1 = null;
        Statement ps1 = null;
        List<String> releaseList = new ArrayList<String>();
        try {
            ps1 = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs1 = ps1.executeQuery(sql_fetchsc);

            while (rs1.next()) {
                releaseList.add(rs1.getString("TDAQ_RELEASE"));
                log.info("Selected TDAQ_RELEASE: " + rs1.getString("TDAQ_RELEASE"));
            }
        } finally {
            if (rs1 != null) {
                rs1.close();
            }
            if (ps1 != null) {
                ps1.close();
            }
        }
        return releaseList;
    }

    public List<Partition> SelectTDAQPartition(String releaseName) throws SQLException {
        // Matches the release exactly and orders partitions by name; each row becomes a Partition
        // of name and id, and an unknown release gives an empty list.
        String sql_fetchsc = "SELECT * FROM ATLAS_LOG_MESSG.PARTITION_IDS WHERE TDAQ_RELEASE=? ORDER BY PARTITION_NAME ASC";

        ResultSet rs1 = null;
        PreparedStatement ps1 = null;
        List<Partition> partitionList = new ArrayList<Partition>();
        try {
            ps1 = connection.prepareStatement(sql_fetchsc, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps1.setString(1, releaseName);

            rs1 = ps1.executeQuery();

            while (rs1.next()) {
                partitionList.add(new Partition(rs1.getString("PARTITION_NAME"), rs1.getLong("PARTITION_ID")));
                log.info("Selected PARTITION_NAME: " + rs1.getString("PARTITION_NAME"));
            }
        } finally {
            if (rs1 != null) {
                rs1.close();
            }
            if (ps1 != null) {
                ps1.close();
            }
        }
        return partitionList;
    }



    public List<String> SelectTDAQPartitionUsers(long partitionId, long beginTimestamp) throws SQLException {
        // The comparison is strictly greater than beginTimestamp, so with 0 a row whose TIMESTAMP
        // is 0 is left out.
        String sql = "SELECT DISTINCT(user_name) FROM ATLAS_LOG_MESSG.METADATA WHERE partition_id = ? AND TIMESTAMP > ? ORDER BY user_name";

        ResultSet rs = null;
        PreparedStatement ps = null;
        List<String> userNames = new ArrayList<String>();
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setLong(1, partitionId);
            ps.setLong(2, beginTimestamp);

            rs = ps.executeQuery();

            while (rs.next()) {
                userNames.add(rs.getString("user_name"));
                log.info("Selected user_name: " + rs.getString("user_name"));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
        return userNames;
    }

    public List<Run> SelectRuns(long partitionId, String username, long beginTimestamp) throws SQLException {
        // DISTINCT covers the whole selected row, so a run number stored with two different
        // timestamps yields two Run objects, both placed by ascending run number.
        String sql = "SELECT DISTINCT(RUN_NUMBER), TIMESTAMP, PARTITION_ID FROM ATLAS_LOG_MESSG.METADATA WHERE partition_id = ? AND user_name = ? AND TIMESTAMP > ? ORDER BY RUN_NUMBER ASC";

        ResultSet rs = null;
        PreparedStatement ps = null;
        List<Run> resultSet = new ArrayList<Run>();
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setLong(1, partitionId);
            ps.setString(2, username);
            ps.setLong(3, beginTimestamp);

            rs = ps.executeQuery();

            while (rs.next()) {
                resultSet.add(new Run(rs.getLong("RUN_NUMBER"), rs.getLong("TIMESTAMP"), rs.getLong("PARTITION_ID")));
                log.info("Selected RUN_NUMBER: " + rs.getString("RUN_NUMBER"));
                log.info("Selected TIMESTAMP: " + rs.getString("TIMESTAMP"));
                log.info("Selected PARTITION_ID: " + rs.getString("PARTITION_ID"));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
        // Opens a second connection, to the run-number database, and queries it once per run
        // before returning.
        fillConfigSchemaOf(resultSet);
        return resultSet;
    }

    public void fillConfigSchemaOf(List<Run> runs) throws SQLException {
        // The schema becomes CONFIGSCHEMA and CONFIGDATA joined by a dot, e.g. S and D give "S.D";
        // a run with no row keeps whatever schema it had.
        String sql_fetchsc = "SELECT CONFIGSCHEMA, CONFIGDATA FROM atlas_run_number.runnumber WHERE RUNNUMBER = ?";
        Connection atlasRunConnection = null;
        try {
            DBInfoExtractor runNumberDb = null;
            try {
                runNumberDb = DBInfoExtractor.createFromServiceName("oracle://atonr/rn_r");
            } catch (DBInfoExtractor.BadInfoException e) {
                e.printStackTrace();
                log.error("", e);
                throw new SQLException("Unknown run-number database oracle://atonr/rn_r", e);
            }
            // Opened once for the whole list and closed in the outer finally, even if a per-run
            // query fails.
            atlasRunConnection = DriverManager.getConnection(runNumberDb.getConnectionString(), runNumberDb.getUser(), runNumberDb.getPassword());
            for (Run run : runs) {
                ResultSet rs = null;
                PreparedStatement ps1 = null;
                try {
                    ps1 = atlasRunConnection.prepareStatement(sql_fetchsc, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    ps1.setLong(1, run.getRunNumber());
                    rs = ps1.executeQuery();

                    if (rs.next()) {
                        run.setConfigSchema(rs.getString("CONFIGSCHEMA") + "." + rs.getString("CONFIGDATA"));
                        log.info("Selected CONFIGSCHEMA: " + rs.getString("CONFIGSCHEMA"));
                        log.info("Selected CONFIGDATA: " + rs.getString("CONFIGDATA"));
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps1 != null) {
                        ps1.close();
                    }
                }
            }
        } finally {
            if (atlasRunConnection != null) {
                atlasRunConnection.close();
            }
        }
    }

    public void fillConfigSchemaOf(Run run) throws SQLException {
        // A raw list, used only to pass a single run to the list form.
        List lst = new LinkedList();
        lst.add(run);
        fillConfigSchemaOf(lst);
    }

    /**
     * Get messages of a run in call back format.
     * 
     * @param partitionId
     *            partition identifier
     * @param userName
     *            user identifier
     * @param runNumber
     *            run number whom messages are belong to
     * @param callback
     *            result set traverser
     * @throws SQLException
     *             in case of error when querying DB
     */
    public void SelectMessages(long partitionId, String userName, long runNumber, ResultSetCallback<ERSMessage> callback) throws SQLException {
        // Built from the arguments alone with timestamp 0; fillConfigSchemaOf then reads its
        // schema from the run-number database.
        Run run = new Run(runNumber, 0, partitionId);
        fillConfigSchemaOf(run);
        // Long.MIN_VALUE and Long.MAX_VALUE make the ISSUED_WHEN range cover every message of the
        // run; the partition name stays null because the query uses only the id.
        MessageCriteria mc = new MessageCriteria(Long.MIN_VALUE, Long.MAX_VALUE, new Partition(null, partitionId), userName, run);
        SelectMessages(mc, callback);
    }

    public void SelectMessages(MessageCriteria messageCriteria, ResultSetCallback<ERSMessage> callback) throws SQLException {
        // The join supplies PARTITION_NAME; BETWEEN includes both bounds, and ascending
        // ISSUED_WHEN hands messages to the callback oldest first.
        String sql = "SELECT "
                + "PART_ID, PARTITION_NAME, USER_NAME,SESSION_ID,MSG_ID,MACHINE_NAME,APPLICATION_NAME,ISSUED_WHEN,SEVERITY,MSG_TEXT,PARAM,CHAINED_MSGS,LOGGED_WHEN,OPT_PARAM,QUALIFIERS"
                + " FROM ATLAS_LOG_MESSG.LOG_MESSAGES "
                + " INNER JOIN ATLAS_LOG_MESSG.PARTITION_IDS ON (ATLAS_LOG_MESSG.LOG_MESSAGES.PART_ID = ATLAS_LOG_MESSG.PARTITION_IDS.PARTITION_ID) "
                + " WHERE PART_ID = ? AND USER_NAME = ? AND RUN_NUMBER = ? AND (ISSUED_WHEN BETWEEN ? AND ?) ORDER BY ISSUED_WHEN ASC";

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setLong(1, messageCriteria.getPartition().getId());
            ps.setString(2, messageCriteria.getUserName());
            ps.setLong(3, messageCriteria.getRun().getRunNumber());
            ps.setLong(4, messageCriteria.getBeginTime());
            ps.setLong(5, messageCriteria.getEndTime());

            rs = ps.executeQuery();
            log.info("SQL query executed");
            int count = 0;
            ERSMessage arm = null;
            while (rs.next()) {
                count++;
                arm = new ERSMessage(rs.getLong("PART_ID"), rs.getString("PARTITION_NAME"), rs.getString("USER_NAME"), rs.getLong("SESSION_ID"),
                        rs.getString("MSG_ID"), rs.getString("MACHINE_NAME"), rs.getString("APPLICATION_NAME"), rs.getLong("ISSUED_WHEN"),
                        rs.getString("SEVERITY"), rs.getString("MSG_TEXT"), rs.getString("PARAM"), rs.getString("CHAINED_MSGS"), rs.getString("LOGGED_WHEN"),
                        rs.getString("OPT_PARAM"), rs.getString("QUALIFIERS"));
                // Called once per row while the result set is still open, so a slow callback keeps
                // the statement open.
                callback.resultSetCallback(arm);
            }

            log.info("Retreived " + count + " messages from ERS archive");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }

    }

    /**
     * Get all messages of a run as a list.
     * 
     * @param partitionId
     *            partition identifier
     * @param userName
     *            user identifier
     * @param runNumber
     *            run number whom messages are belong to
     * @return list containing all messages of a run
     * @throws SQLException
     *             in case of error when querying DB
     */
    public List<ERSMessage> SelectMessages(final long partitionId, final String userName, final long runNumber) throws SQLException {
        // Collects every row through the callback form, so all of the run's messages are held in
        // memory at once.
        final List<ERSMessage> messageList = new ArrayList<ERSMessage>();
        SelectMessages(partitionId, userName, runNumber, new ResultSetCallback<ERSMessage>() {

            @Override
            public void resultSetCallback(ERSMessage messageRow) {
                messageList.add(messageRow);
            }
        });
        return messageList;
    }

    public RunStats SelectRunStats(MessageCriteria messageCriteria) throws SQLException {
        // Uses only the partition, user and run from the criteria; its begin and end times play no
        // part.
        return SelectRunStats(messageCriteria.getPartition(), messageCriteria.getUserName(), messageCriteria.getRun());
    }

    public RunStats SelectRunStats(Partition partition, String userName, Run run) throws SQLException {
        // An aggregate without GROUP BY returns one row even when nothing matches; then COUNT is 0
        // and the NULL MIN and MAX read as 0 through getLong, so a RunStats is still built.
        String sql = "SELECT COUNT(*) AS COUNT, MIN(ISSUED_WHEN) as MIN, MAX(ISSUED_WHEN) as MAX FROM ATLAS_LOG_MESSG.LOG_MESSAGES  WHERE PART_ID = ? AND USER_NAME = ? AND RUN_NUMBER = ?";

        ResultSet rs = null;
        PreparedStatement ps = null;
        RunStats runStats = null;
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setLong(1, partition.getId());
            ps.setString(2, userName);
            ps.setLong(3, run.getRunNumber());

            rs = ps.executeQuery();

            if (rs.next()) {
                runStats = new RunStats(run.getRunNumber(), rs.getLong("MIN"), rs.getLong("MAX"), rs.getLong("COUNT"));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
        return runStats;
    }

    public Partition getPartition(String releaseName, String partitionName) throws SQLException {
        // Each call queries the database again; the first partition whose name equals
        // partitionName exactly, case included, wins, and a miss gives null.
        for (Partition p : SelectTDAQPartition(releaseName)) {
            if (p.getName().equals(partitionName)) {
                return p;
            }
        }
        log.debug("getPartition: Unknown partition " + partitionName + " on " + releaseName);
        return null;
    }

    public Run getRun(String releaseName, String partitionName, String userName, long beginTimestamp, long run_number) throws SQLException {

        Partition p = getPartition(releaseName, partitionName);
        if (p == null) {
            return null;
        }

        // Only runs with TIMESTAMP above beginTimestamp are searched; when a run number appears
        // more than once, the first in query order is returned.
        List<Run> rl = SelectRuns(p.getId(), userName, beginTimestamp);
        for (Run r : rl) {
            if (r.getRunNumber() == run_number) {
                return r;
            }
        }
        log.debug(String.format("Unknown Run %s %s %s %d at %d", releaseName, partitionName, userName, run_number, beginTimestamp));
        return null;
    }

    public MessageCriteria messageCriteriaFactory(String releaseName, String partitionName, String username, long run_number) throws SQLException {
        log.debug(String.format("messageCriteriaFactory %s %s %s %d", releaseName, partitionName, username, run_number));
        Partition p = getPartition(releaseName, partitionName);
        // With 0, every run whose TIMESTAMP is positive is searched. An unknown partition or run
        // gives null, as getRun does.
        Run r = getRun(releaseName, partitionName, username, 0, run_number);
        if (r == null) {
            return null;
        }
        // p is not null here, since getRun already returned null for an unknown partition.
        RunStats rs = SelectRunStats(p, username, r);

        // The window runs from the run's first to its last ISSUED_WHEN, both 0 for a run with no
        // messages.
        return new MessageCriteria(rs.getBeginTime(), rs.getEndTime(), p, username, r);

    }

    /**
     * Builds a message criteria searching with run_number.
     * 
     * @param run_number
     *            run number of whom message criteria is wanted.
     * @return the message criteria to obtain all messages of <code>run_number</code>
     * @throws SQLException
     *             in case of error when querying DB
     */
    public MessageCriteria messageCriteriaFactory(long run_number) throws SQLException {
        // Returns one row per distinct release, partition and user that logged messages for this
        // run; each row becomes a candidate criteria.
        String sql = "SELECT DISTINCT "
                + "TDAQ_RELEASE, PART_ID, PARTITION_NAME, USER_NAME "
                + " FROM ATLAS_LOG_MESSG.LOG_MESSAGES "
                + " INNER JOIN ATLAS_LOG_MESSG.PARTITION_IDS ON (ATLAS_LOG_MESSG.LOG_MESSAGES.PART_ID = ATLAS_LOG_MESSG.PARTITION_IDS.PARTITION_ID) "
                + " WHERE RUN_NUMBER = ? ORDER BY RUN_NUMBER ASC";

        ResultSet rs = null;
        PreparedStatement ps = null;
        List<MessageCriteria> result = new ArrayList<MessageCriteria>();
        try {
            ps = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ps.setLong(1, run_number);

            rs = ps.executeQuery();

            while (rs.next()) {
                String userName = rs.getString("USER_NAME");
                Partition partition = new Partition(rs.getString("PARTITION_NAME"), rs.getLong("PART_ID"));

                // Each candidate opens its own run-number connection through fillConfigSchemaOf
                // and runs its own statistics query.
                Run run = new Run(run_number, 0, partition.getId());
                fillConfigSchemaOf(run);
                RunStats rsts = SelectRunStats(partition, userName, run);
                result.add(new MessageCriteria(rsts.getBeginTime(), rsts.getEndTime(), partition, userName, run));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }

        // Exactly one candidate is accepted: no rows means the run is unknown, and two rows, for
        // example the same run logged under two user names, are refused as inconsistent.
        if (result.size() == 1) {
            return result.get(0);
        } else {
            if (result.size() == 0) {
                throw new RuntimeException("Unknown run number: " + run_number);
            } else {
                throw new RuntimeException("FAILURE: run number " + run_number + " with inconsistent data, cardinal > 1");
            }
        }
    }

}
