/*
 * Singleton around one Esper service provider named URI, set up from an XML file plus two pooled
 * JDBC database references that statements can query. Statements and directives read through
 * Schema are compiled here: a directive adds its initial statements, its main EPL and alert
 * listeners on that main EPL. Statements can later be removed, replaced by UID or given fresh
 * listeners. Events are forwarded to the Esper runtime, and stop destroys the provider.
 */
package ch.cern.tdaq.cassandra;

import ch.cern.tdaq.cassandra.config.Configuration;
import ch.cern.tdaq.cassandra.directive.AlertListener;
import ch.cern.tdaq.cassandra.directive.InvalidDirectiveException;
import ch.cern.tdaq.cassandra.directive.Schema;
import ch.cern.tdaq.cassandra.schema.SADirective;
import ch.cern.tdaq.cassandra.schema.SAInitialStatement;

import com.espertech.esper.client.ConfigurationDBRef;
import com.espertech.esper.client.EPAdministrator;
import com.espertech.esper.client.EPException;
import com.espertech.esper.client.EPRuntime;
import com.espertech.esper.client.EPServiceProvider;
import com.espertech.esper.client.EPServiceProviderManager;
import com.espertech.esper.client.EPStatement;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CEPProvider {
	private final static Log log = LogFactory.getLog(CEPProvider.class);

	/** The Esper service provider's name. */
	public static final String URI = "AALBrain";
	
	private static Configuration configuration;
	
	/**
	 * Built during class initialisation, so the Esper setup in the constructor has run before
	 * getInstance first returns.
	 */
	private final static CEPProvider INSTANCE = new CEPProvider();
	private EPServiceProvider esper;

	private EPAdministrator epAdministrator;
	private EPRuntime epRuntime;
	

	public EPRuntime getEpRuntime() {
		return epRuntime;
	}

	

	public EPAdministrator getEpAdministrator() {
		return epAdministrator;
	}

	public EPServiceProvider getEpServiceProvider() {
		return esper;
	}
	
	public void registerStatement(String code, String name) {
		epAdministrator.createEPL(code, name);
		log.info("CREATED INITSTMT: " + name);
	}

	/**
	 * A null list registers nothing; a statement that fails to compile is logged and skipped, and
	 * the rest are still registered.
	 */
	public void registerStatementsFromDatabase(Schema AALSchema) {
		List<SAInitialStatement> initialStatements = null;
		initialStatements = Schema.parseInitialStatements();
		if (initialStatements != null) {
			for (SAInitialStatement stmt : initialStatements) {
				try {
					registerStatement(stmt.get_code(), stmt.UID());
				} catch (EPException e) {
					log.error("Syntax Error in statement " + stmt.UID() + ": " + e);
				}
			}
		}
	}

	/**
	 * The directive is passed as the user object of each statement it creates. Listeners are
	 * attached only to the main EPL, not to the directive's initial statements. Any EPException is
	 * rethrown as InvalidDirectiveException with the same message.
	 */
	public void registerDirective(SADirective directive) throws InvalidDirectiveException {		
		try {
			for (SAInitialStatement stmt : directive.get_initialstatements()) {
				EPStatement epl = epAdministrator.createEPL(stmt.get_code(), stmt.UID(), directive);
				log.info("CREATED INIT EPLSTMT: " + epl.getName() + " for directive " + directive.UID());
			}
			EPStatement epl = epAdministrator.createEPL(
					directive.get_epl().get_code(), directive
							.get_epl().UID(), directive);
			log.info("CREATED EPLSTMT: " + epl.getName()
					+ " for directive " + directive.UID());

			for (AlertListener lis : AlertListener.fromListToAlertList(directive.get_listeners(), directive.UID())) {
				epl.addListener(lis);
			}

		} catch (EPException e) {
			log.error(directive.UID() + ": invalid directive: " + e);
			throw new InvalidDirectiveException(e.getMessage());
		}
	}

	/**
	 * Each directive is registered on its own, so one invalid directive is logged without blocking
	 * the others.
	 */
	public void registerDirectivesFromDatabase(Schema AALSchema) {
		Map<String, SADirective> directives = null;
		directives = Schema.parseDirectives();
		if (directives != null) {
			for (String did : directives.keySet()) {
				try {
					registerDirective(directives.get(did));
				} catch (InvalidDirectiveException e) {
					log.error("Directive not loaded: " + e);
				}
			}
		}		
	}
	
	/**
	 * Statements are stopped before they are destroyed.
	 */
	public void destroyAll() {
		epAdministrator.stopAllStatements();
		epAdministrator.destroyAllStatements();
	}
	
	/**
	 * A missing UID only logs an error, so removing the same statement twice does not throw.
	 */
	public void removeStatement(String UID) {
		EPStatement stmt = epAdministrator.getStatement(UID);
		if (stmt != null) {
			log.debug("Stopping and removing statement "+stmt.getName());
			stmt.stop();
			stmt.destroy();
		} else
			log.error("Statement "+UID+" doesn't exist, probably it has been already removed.");
		
	}
	
	/**
	 * The old statement is removed first and the new code is registered under the same UID. If the
	 * new code fails to compile, the error is logged and no statement with that UID remains.
	 */
	public void updateStatement(String code, String UID) {
		removeStatement(UID);
		try {
			registerStatement(code, UID);
			log.info("Registered new statement "+UID);
		} catch (EPException e) {
			log.error("Failed to register statement "+UID+": "+e);
		}
	}
	
	public void updateListeners(SADirective directive) {
		EPStatement epl = null;
		epl = getEpAdministrator().getStatement(directive.get_epl().UID());
		// The directive's main EPL statement may never have been registered, e.g. it failed to load
		if (epl == null) {
			log.error("Statement "+directive.get_epl().UID()+" doesn't exist, its listeners are not updated.");
			return;
		}
		// Old listeners are dropped before new AlertListener objects are built from the
		// directive's current listener list, so listeners are never duplicated.
		epl.removeAllListeners();
		for (AlertListener lis : AlertListener.fromListToAlertList(directive.get_listeners(), directive.UID())) {
			epl.addListener(lis);
		}
	}
	
	public void sendEvent(Object event) {
		epRuntime.sendEvent(event);
	}
	
	public final static CEPProvider getInstance()  {
		return INSTANCE;
	}

	private CEPProvider() {
		configuration = Configuration.getInstance();
		com.espertech.esper.client.Configuration esperconf = new com.espertech.esper.client.Configuration();
		
		// A relative path is resolved against the process working directory, as the logged
		// absolute path shows.
		File file = new File(configuration.getEsperConfigurationFile());
		log.info("Loading Esper XML configuration file: "+file.getAbsolutePath());
		esperconf.configure(file);
		
		//Adding additional database connections
		Properties props = new Properties();
		props.put("username", configuration.getNagiosDBUsername());
		props.put("password", configuration.getNagiosDBPassword());
		props.put("driverClassName", "com.mysql.jdbc.Driver");
		props.put("url", "jdbc:mysql://"+configuration.getNagiosDBURL()+"/");
		props.put("initialSize", "5");
		props.put("validationQuery", "select 1 from "+configuration.getNagiosDBTestTable()+" limit 1");
		ConfigurationDBRef configDB = new ConfigurationDBRef();
		configDB.setDataSourceFactory(props, BasicDataSourceFactory.class.getName());
		configDB.setConnectionLifecycleEnum(ConfigurationDBRef.ConnectionLifecycleEnum.POOLED);
		configDB.setMetadataOrigin(ConfigurationDBRef.MetadataOriginEnum.SAMPLE);
		esperconf.addDatabaseReference("nagios", configDB);
		
		// Same pooled setup as the first reference, using the second set of configuration values.
		Properties netlog_props = new Properties();
		netlog_props.put("username", configuration.getNetlogDBUsername());
		netlog_props.put("password", configuration.getNetlogDBPassword());
		netlog_props.put("driverClassName", "com.mysql.jdbc.Driver");
		netlog_props.put("initialSize", "5");
		netlog_props.put("url", "jdbc:mysql://"+configuration.getNetlogDBURL()+"/");
		netlog_props.put("validationQuery", "select 1 from "+configuration.getNetlogDBTestTable()+" limit 1");
		ConfigurationDBRef netlogDB = new ConfigurationDBRef();
		netlogDB.setDataSourceFactory(netlog_props, BasicDataSourceFactory.class.getName());
		netlogDB.setConnectionLifecycleEnum(ConfigurationDBRef.ConnectionLifecycleEnum.POOLED);
		netlogDB.setMetadataOrigin(ConfigurationDBRef.MetadataOriginEnum.SAMPLE);
		esperconf.addDatabaseReference("netlog", netlogDB);
		
		// Creating service provider
		esper = EPServiceProviderManager.getProvider(URI, esperconf);
		epAdministrator = esper.getEPAdministrator();
		epRuntime = esper.getEPRuntime();
	}
	
	/**
	 * Destroying the provider also destroys every statement; this instance is not usable
	 * afterwards.
	 */
	public void stop() {
		esper.destroy();
	}
}
