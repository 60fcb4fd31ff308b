/*
 * Reads directives and initial statements from the configuration object named "main". Nested
 * statement sets and directive sets are flattened recursively. allEsperStatementsFromConfig
 * combines both into a list of UIDs: global initial statements first, then each directive's own
 * initial statements followed by its EPL. All methods are static but read the static db field that
 * only the constructor sets. A Schema must therefore be constructed before any call, and a later
 * construction swaps the database for every caller.
 */
package ch.cern.tdaq.cassandra.directive;

import ch.cern.tdaq.cassandra.schema.SAConfig;
import ch.cern.tdaq.cassandra.schema.SAConfig_Helper;
import ch.cern.tdaq.cassandra.schema.SADirective;
import ch.cern.tdaq.cassandra.schema.SADirectiveBase;
import ch.cern.tdaq.cassandra.schema.SADirectiveSet_Helper;
import ch.cern.tdaq.cassandra.schema.SADirective_Helper;
import ch.cern.tdaq.cassandra.schema.SAEmail;
import ch.cern.tdaq.cassandra.schema.SAEmail_Helper;
import ch.cern.tdaq.cassandra.schema.SAErs;
import ch.cern.tdaq.cassandra.schema.SAErs_Helper;
import ch.cern.tdaq.cassandra.schema.SAInitialStatement;
import ch.cern.tdaq.cassandra.schema.SAInitialStatementBase;
import ch.cern.tdaq.cassandra.schema.SAInitialStatementSet;
import ch.cern.tdaq.cassandra.schema.SAInitialStatementSet_Helper;
import ch.cern.tdaq.cassandra.schema.SAInitialStatement_Helper;
import ch.cern.tdaq.cassandra.schema.SAListener;
import ch.cern.tdaq.cassandra.schema.SAWriter;

import config.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Schema {

    private static final Log log = LogFactory.getLog(Schema.class);

    private static Configuration db;

    public Schema(Configuration db) {
        Schema.db = db;
    }

    public static List<SAInitialStatement> parseInitialStatements() {
        SAConfig configuration = SAConfig_Helper.get(db, "main");

        SAInitialStatementBase[] all_initial_statements = configuration.get_initialstatements();
        List<SAInitialStatement> initial_statements = new ArrayList<SAInitialStatement>();

        // Entries keep configuration order, and sets are expanded in place, depth first. Entries
        // of any other class name are skipped.
        for (SAInitialStatementBase s : all_initial_statements) {

            if (s.class_name().equals("SAInitialStatement")) {
                initial_statements.add(SAInitialStatement_Helper.cast(s));
            } else if (s.class_name().equals("SAInitialStatementSet")) {
                initial_statements.addAll(getInitialStatement(SAInitialStatementSet_Helper.cast(s)));
            }
        }

        return initial_statements;
    }

    /**
     * Example: a set holding [A, set(B, C), D] yields A, B, C, D. A set that contains itself,
     * directly or through others, recurses until the stack overflows.
     */
    public static List<SAInitialStatement> getInitialStatement(SAInitialStatementSet set) {
        List<SAInitialStatement> initial_statements = new ArrayList<SAInitialStatement>();

        for (SAInitialStatementBase s : set.get_Contains()) {

            if (s.class_name().equals("SAInitialStatement")) {
                initial_statements.add(SAInitialStatement_Helper.cast(s));
            } else if (s.class_name().equals("SAInitialStatementSet")) {
                initial_statements.addAll(getInitialStatement(SAInitialStatementSet_Helper.cast(s)));
            }
        }

        return initial_statements;

    }

    public static Map<String, SADirective> parseDirectives() {

        SAConfig configuration = SAConfig_Helper.get(db, "main");
        SADirectiveBase[] all_directives = configuration.get_directives();

        Map<String, SADirective> directives = new HashMap<String, SADirective>();

        getDirectives(all_directives, directives);

        return directives;
    }

    /**
     * Fills the given map in place, keyed by UID, so a directive reachable through several sets
     * appears once.
     */
    public static void getDirectives(SADirectiveBase[] dset, Map<String, SADirective> directives) {
        for (SADirectiveBase d : dset) {
            if (d.class_name().equals("SADirective")) {
                SADirective direct = SADirective_Helper.cast(d);
                directives.put(direct.UID(), direct);
            } else if (d.class_name().equals("SADirectiveSet")) {
                getDirectives(SADirectiveSet_Helper.cast(d).get_Contains(), directives);
            }
        }
    }

    /**
     * The order of directives follows HashMap iteration and is not defined. Only the order within
     * one directive is fixed: its initial statements, then its EPL. The list holds UIDs, not
     * statement text.
     */
    public static List<String> allEsperStatementsFromConfig() {
        List<String> statements = new ArrayList<String>();

        for (SAInitialStatement init_stmt : parseInitialStatements()) {
            statements.add(init_stmt.UID());
        }

        for (SADirective d : parseDirectives().values()) {
            for (SAInitialStatement init_stmt : d.get_initialstatements()) {
                statements.add(init_stmt.UID());
            }
            statements.add(d.get_epl().UID());
        }

        return statements;
    }

    /**
     * If several SAEmail writers exist, the last one wins; the result is null when there is none.
     * The object is fetched again from db by UID rather than cast.
     */
    public static SAEmail getEmailFromListener(SAListener sl) {
        SAEmail email = null;

        for (SAWriter w : sl.get_writers()) {
            if (w.class_name().equals("SAEmail")) {
                email = SAEmail_Helper.get(db, w.UID());
            }
        }

        return email;
    }

    /**
     * Works like getEmailFromListener, for SAErs writers: the last one wins, and the result is
     * null when there is none.
     */
    public static SAErs getErsFromListener(SAListener sl) {
        SAErs ers = null;

        for (SAWriter w : sl.get_writers()) {
            if (w.class_name().equals("SAErs")) {
                ers = SAErs_Helper.get(db, w.UID());
            }
        }
        return ers;
    }

}
