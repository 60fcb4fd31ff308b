/*
 * Lazily opens a single ActiveMQ connection to the configured broker and keeps one non-transacted,
 * auto-acknowledging session on it, from which callers create topics and queues. The synchronized
 * getInstance guards creation. When the constructor throws, instance stays null and the exception
 * reaches the caller, so the next call tries again.
 */
package ch.cern.tdaq.cassandra.jms;

import ch.cern.tdaq.cassandra.config.Configuration;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The engine's one connection and session to the JMS broker named by jms.broker.url, made by the
 * first getInstance(); if it fails, the next call tries again.
 */
public final class JMSConnectionHandler {
	private static final Log log = LogFactory.getLog(JMSConnectionHandler.class);

	private static JMSConnectionHandler instance = null;

	private final Session session;

	private JMSConnectionHandler(String url) throws JMSException {
		log.info("Connecting to JMS broker " + url);
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		// The connection is started before the session is made so that consumers created on it
		// receive messages without a further call.
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	public static synchronized JMSConnectionHandler getInstance() throws JMSException {
		if (instance == null) {
			instance = new JMSConnectionHandler(Configuration.getInstance().getJMSBrokerURL());
		}
		return instance;
	}

	public Topic createTopic(String name) throws JMSException {
		return session.createTopic(name);
	}

	public Queue createQueue(String name) throws JMSException {
		return session.createQueue(name);
	}

	public Session getSession() {
		return session;
	}
}
