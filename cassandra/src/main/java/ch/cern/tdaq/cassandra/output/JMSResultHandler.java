/*
 * Sends every Alert it is given to JMS destinations, one topic and one queue per configured name.
 * loadFromXML is the only way to build one: it reads names and format from a directive element,
 * and the constructor resolves the destinations and opens two producers on the shared
 * JMSConnectionHandler session. Topics get the alert in the configured format, and queues get an
 * HTML rendering plus an RSSsubject property.
 */
package ch.cern.tdaq.cassandra.output;

import ch.cern.tdaq.cassandra.config.Configuration;
import ch.cern.tdaq.cassandra.directive.Alert;
import ch.cern.tdaq.cassandra.directive.InvalidDirectiveException;
import ch.cern.tdaq.cassandra.jms.JMSConnectionHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JMSResultHandler implements OutputHandler {
	private static final Log log = LogFactory.getLog(JMSResultHandler.class);

	/**
	 * Multiplied by 1000 in the constructor because JMS time-to-live is in milliseconds, so 3600
	 * becomes 3600000.
	 */
	private static long TTL = Configuration.getInstance().getRSSTTL();

	private static SimpleDateFormat ft = new SimpleDateFormat("d MMM yyyy hh:mm:ss a");

	private JMSConnectionHandler jmsHandler = null;
	private MessageProducer topicProducer = null;
	private MessageProducer queueProducer = null;
	private List<Destination> topics = null;
	private List<Destination> queues = null;
	private final Format format;

	private JMSResultHandler(String topicNames, Format format) throws InvalidDirectiveException {
		this.format = format;
		try {
			jmsHandler = JMSConnectionHandler.getInstance();
			topics = new LinkedList<Destination>();
			queues = new LinkedList<Destination>();
			// Every comma-separated name yields a topic and a queue of that name. Names are not
			// trimmed, and split drops trailing empty entries, so "a,b," gives two of each.
			if (topicNames.contains(",")) {
				for (String name : topicNames.split(",")) {
					topics.add(jmsHandler.createTopic(name));
					queues.add(jmsHandler.createQueue(name));
				}
			} else {
				topics.add(jmsHandler.createTopic(topicNames));
				queues.add(jmsHandler.createQueue(topicNames));
			}
			// A null destination leaves the producer unbound, so write names the destination on
			// each send.
			topicProducer = jmsHandler.getSession().createProducer(null);
			topicProducer.setTimeToLive(TTL * 1000);
			queueProducer = jmsHandler.getSession().createProducer(null);
			queueProducer.setTimeToLive(TTL * 1000);
		} catch (JMSException e) {
			log.error("Problem getting JMS Connection Handler instance!");
			throw new InvalidDirectiveException("No JMS connection for " + topicNames + ": " + e);
		}
	}

	@Override
	public void write(Alert alert) {
		// A JMSException on any send skips all remaining destinations, so a failure on the first
		// topic means no queue receives this alert.
		String result = AlertFormatter.decodeAlert(alert, format);
		try {
			for (Destination t : topics)
				topicProducer.send(t, produceJMSMessage(result));
			for (Destination q : queues)
				queueProducer.send(q, produceJMSMessage(AlertFormatter.decodeAlert(alert, Format.HTML), alert));
		} catch (JMSException e) {
			log.error("Problem sending message! " + alert);
		}
	}

	private Message produceJMSMessage(String result) throws JMSException {
		return produceJMSMessage(result, null);
	}

	/**
	 * Only queue messages pass the alert. For example, severity "very high" and name "X" give a
	 * subject starting "[AAL] [VERYHIGH] X - " followed by the send time.
	 */
	private Message produceJMSMessage(String result, Alert alert) throws JMSException {
		TextMessage message = null;
		try {
			message = jmsHandler.getSession().createTextMessage();
			message.setText(result);
			if (alert != null) {
				// ft is shared by all instances and SimpleDateFormat keeps state, so writes take turns
				String timestamp;
				synchronized (ft) {
					timestamp = ft.format(new Date());
				}
				message.setStringProperty("RSSsubject", "[AAL] ["
						+ alert.getSeverity().toUpperCase().replaceAll(" ", "") + "] " + alert.getName() + " - "
						+ timestamp);
			}
		} catch (JMSException e) {
			e.printStackTrace();
			throw e;
		}
		return message;
	}

	/**
	 * The text of the topic element's first child replaces defaultTopic when present. valueOf
	 * needs the exact, case-sensitive constant name with no surrounding whitespace, and anything
	 * else leaves XML.
	 */
	public static OutputHandler loadFromXML(String defaultTopic, Element element) throws InvalidDirectiveException {
		String name = defaultTopic;
		if (element.getElementsByTagName("topic").getLength() != 0) {
			NodeList list = element.getElementsByTagName("topic").item(0).getChildNodes();
			log.debug("Topics : " + list.item(0).getNodeValue());
			name = list.item(0).getNodeValue();
		}
		Format format = Format.XML;
		if (element.getElementsByTagName("format").getLength() != 0) {
			String formatValue = element.getElementsByTagName("format").item(0).getTextContent();
			log.debug("Parsing format: " + formatValue);
			try {
				format = Format.valueOf(formatValue);
			} catch (IllegalArgumentException | NullPointerException e) {
				// Covers an unknown enum name and an empty format element.
				log.error("Invalid format specified. Using default.");
			}
		}
		return new JMSResultHandler(name, format);
	}
}
