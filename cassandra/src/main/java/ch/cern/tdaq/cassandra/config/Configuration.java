/*
 * Loads one Properties table when the class is first used and serves typed settings from it, each
 * getter trimming the stored text and falling back to a fixed default when the key is absent. The
 * file name comes from the system property aal.configuration, so that property must be set before
 * anything first touches Configuration; later changes to the property or to the file are not seen.
 * A file that cannot be opened or read aborts class initialisation, so every access to
 * Configuration then fails.
 */
package ch.cern.tdaq.cassandra.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide settings of the engine, read once from the properties file named by the system
 * property "aal.configuration" (default "aal.properties" in the working directory).
 */
public final class Configuration {

	/**
	 * Built during class initialisation, so a RuntimeException thrown by the constructor reaches
	 * the first caller as an ExceptionInInitializerError.
	 */
	private final static Configuration INSTANCE = new Configuration();

	private final Properties properties = new Properties();

	private Configuration() {
		String file = System.getProperty("aal.configuration", "aal.properties");
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read the settings file " + file + ": " + e, e);
		}
	}

	public static Configuration getInstance() {
		return INSTANCE;
	}

	public Properties getProperties() {
		return properties;
	}

	private String get(String key, String def) {
		// The default is never null, so the result is never null. The trim drops stray spaces,
		// such as "4 " in callback.threads, which parseInt would otherwise reject.
		return properties.getProperty(key, def).trim();
	}

	public int getCallbackThreads() {
		// Parsed on each call, so a non-numeric value throws NumberFormatException here rather
		// than when the file is loaded.
		return Integer.parseInt(get("callback.threads", "4"));
	}

	public String getRDBConfig() {
		return get("rdb.config", "");
	}

	public String getEsperConfigurationFile() {
		return get("esper.configuration", "esper.cfg.xml");
	}

	public boolean getReplayMode() {
		return Boolean.parseBoolean(get("replay.mode", "false"));
	}

	public String getResultDirectory() {
		return get("replay.result.directory", "results");
	}

	public String getDirectiveWriterMask() {
		return get("directive.writer.mask", "");
	}

	public String getDirectiveDirectory() {
		return get("directive.directory", ".");
	}

	public String[] getDirectiveFiles() {
		// Commas separate the names, and any spaces around them are dropped: "a.xml , b.xml" gives
		// [a.xml, b.xml].
		return get("directive.files", "").split("\\s*,\\s*");
	}

	public long getRSSTTL() {
		return Long.parseLong(get("jms.ttl", "3600"));
	}

	public String getJMSBrokerURL() {
		return get("jms.broker.url", "tcp://localhost:61616");
	}

	public String getNagiosDBURL() {
		return get("nagios.db.url", "localhost:3306/nagios");
	}

	public String getNagiosDBUsername() {
		return get("nagios.db.username", "");
	}

	public String getNagiosDBPassword() {
		return get("nagios.db.password", "");
	}

	public String getNagiosDBTestTable() {
		return get("nagios.db.testtable", "");
	}

	public String getNetlogDBURL() {
		return get("netlog.db.url", "localhost:3306/netlog");
	}

	public String getNetlogDBUsername() {
		return get("netlog.db.username", "");
	}

	public String getNetlogDBPassword() {
		return get("netlog.db.password", "");
	}

	public String getNetlogDBTestTable() {
		return get("netlog.db.testtable", "");
	}

	public String getAlertDBURL() {
		return get("alert.db.url", "jdbc:mysql://localhost:3306/sa");
	}

	public String getAlertDBUsername() {
		return get("alert.db.username", "");
	}

	public String getAlertDBPassword() {
		return get("alert.db.password", "");
	}

	public String getAlertDBTable() {
		return get("alert.db.table", "alerts");
	}

	@Override
	public String toString() {
		return properties.toString();
	}
}
