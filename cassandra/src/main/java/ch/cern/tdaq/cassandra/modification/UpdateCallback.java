package ch.cern.tdaq.cassandra.modification;

import ch.cern.tdaq.cassandra.AALEngine;
import ch.cern.tdaq.cassandra.CEPProvider;
import ch.cern.tdaq.cassandra.directive.InvalidDirectiveException;
import ch.cern.tdaq.cassandra.directive.Schema;
import ch.cern.tdaq.cassandra.schema.SADirective;
import ch.cern.tdaq.cassandra.schema.SAInitialStatement;
import ch.cern.tdaq.cassandra.schema.SAListener;
import ch.cern.tdaq.cassandra.schema.SAWriter;

import config.Callback;
import config.Change;
import config.Configuration;

import com.espertech.esper.client.EPStatement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Brings the Esper statements in line with the directive database after each change, under the
 * engine's write lock so that no event is sent meanwhile. A change of an initial statement
 * registers everything again; other changes replace only what differs.
 */
public class UpdateCallback implements Callback {

	private static final Log log = LogFactory.getLog(UpdateCallback.class);

	private final Configuration db;
	private final AALEngine engine;

	public UpdateCallback(Configuration db, AALEngine engine) {
		this.db = db;
		this.engine = engine;
	}

	@Override
	public void process_changes(Change[] changes, Object parameter) {
		// Removed objects are not collected; statements of removed objects are found below by
		// comparing names with the database.
		Set<String> changed = new HashSet<String>();
		boolean rebuild = false;
		for (Change c : changes) {
			log.info("Change of " + c.get_class_name() + ": created " + Arrays.toString(c.get_created_objects())
					+ ", modified " + Arrays.toString(c.get_modified_objects()) + ", removed "
					+ Arrays.toString(c.get_removed_objects()));
			changed.addAll(Arrays.asList(c.get_created_objects()));
			changed.addAll(Arrays.asList(c.get_modified_objects()));
			// A change to any class whose name starts with SAInitialStatement forces the full
			// rebuild.
			rebuild |= c.get_class_name().startsWith("SAInitialStatement");
		}

		// Taken after the change list is read and released in finally, including on the early
		// return after a rebuild.
		engine.writeLock();
		try {
			CEPProvider esper = engine.getEsper();
			Schema schema = new Schema(db);

			// Declarations (variables, windows) cannot be replaced one by one: start again from the database
			if (rebuild) {
				esper.destroyAll();
				esper.registerStatementsFromDatabase(schema);
				esper.registerDirectivesFromDatabase(schema);
				log.info("Initial statements changed: all statements registered again");
				return;
			}

			// Statements no longer in the database are destroyed
			List<String> statements = Schema.allEsperStatementsFromConfig();
			// Esper statement names are the database UIDs, as updateIfChanged registers them.
			for (String name : esper.getEpAdministrator().getStatementNames()) {
				if (!statements.contains(name)) {
					esper.removeStatement(name);
				}
			}

			// Initial statements are brought up to date before directives, so a directive's EPL
			// finds the declarations it uses.
			for (SAInitialStatement stmt : Schema.parseInitialStatements()) {
				updateIfChanged(esper, stmt.get_code(), stmt.UID());
			}

			for (SADirective d : Schema.parseDirectives().values()) {
				try {
					// A directive without a registered EPL statement is registered whole, and its
					// listeners are not compared.
					if (esper.getEpAdministrator().getStatement(d.get_epl().UID()) == null) {
						esper.registerDirective(d);
						continue;
					}
					boolean update = changed.contains(d.UID());
					// A change to a directive's own initial statements replaces them but does not
					// by itself renew the listeners.
					for (SAInitialStatement stmt : d.get_initialstatements()) {
						updateIfChanged(esper, stmt.get_code(), stmt.UID());
					}
					if (updateIfChanged(esper, d.get_epl().get_code(), d.get_epl().UID())) {
						update = true;
					}
					for (SAListener l : d.get_listeners()) {
						update |= changed.contains(l.UID());
						for (SAWriter w : l.get_writers()) {
							update |= changed.contains(w.UID());
						}
					}
					if (update) {
						esper.updateListeners(d);
						log.info("Updated listeners of directive " + d.UID());
					}
				} catch (InvalidDirectiveException | RuntimeException e) {
					log.error("Failed to update directive " + d.UID() + ": " + e);
				}
			}
		} finally {
			engine.writeUnlock();
		}
	}

	/** Replaces the statement when its EPL text differs from the database's, or registers it when missing. */
	private static boolean updateIfChanged(CEPProvider esper, String code, String UID) {
		EPStatement stmt = esper.getEpAdministrator().getStatement(UID);
		if (stmt != null && stmt.getText().equals(code)) {
			return false;
		}
		esper.updateStatement(code, UID);
		return true;
	}
}
