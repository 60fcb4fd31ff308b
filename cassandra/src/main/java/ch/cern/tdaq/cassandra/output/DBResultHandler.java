package ch.cern.tdaq.cassandra.output;

import ch.cern.tdaq.cassandra.config.Configuration;
import ch.cern.tdaq.cassandra.directive.Alert;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inserts each alert as one row of the alert table of the database the settings name
 * (alert.db.url, alert.db.username, alert.db.password, alert.db.table; DDL in sql/alerts.sql).
 * The row holds the alert's fields and its XML form, which carries the attached events.
 */
public class DBResultHandler implements OutputHandler {
	private static final Log log = LogFactory.getLog(DBResultHandler.class);

	/**
	 * The only instance; the constructor is private and write keeps no state between calls.
	 */
	public static final DBResultHandler INSTANCE = new DBResultHandler();

	private DBResultHandler() {}

	@Override
	public void write(Alert alert) {
		Configuration c = Configuration.getInstance();
		// The table name comes from the configuration and is joined into the SQL text, because
		// placeholders bind values only. The seven placeholders follow the column order listed.
		String sql = "INSERT INTO " + c.getAlertDBTable()
				+ " (time, name, domain, severity, message, action, details) VALUES (?, ?, ?, ?, ?, ?, ?)";
		// One connection per alert: alerts are rare and the database may restart in between.
		try (Connection con = DriverManager.getConnection(c.getAlertDBURL(), c.getAlertDBUsername(),
				c.getAlertDBPassword()); PreparedStatement st = con.prepareStatement(sql)) {
			st.setTimestamp(1, new Timestamp(alert.getTime().getTime()));
			st.setString(2, alert.getName());
			st.setString(3, alert.getDomain());
			st.setString(4, alert.getSeverity());
			st.setString(5, alert.getMessage());
			st.setString(6, alert.getAction());
			// The details column always gets the XML form, whatever format other handlers use.
			st.setString(7, AlertFormatter.decodeAlert(alert, Format.XML));
			st.executeUpdate();
		} catch (SQLException e) {
			// A failed insert is only logged. The alert is not retried.
			log.error("Cannot store alert " + alert.getName() + " in the database: " + e);
		}
	}
}
