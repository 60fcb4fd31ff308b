/*
 * Publishes alerts for the statistics topics over JMS, fanning each one out to a topic and a queue
 * per configured name. loadFromXML parses the element into a name list and a Format. The private
 * constructor turns each name into destinations and creates two unbound producers on the shared
 * JMSConnectionHandler session. write renders the alert, using the chosen format for topics and
 * HTML with an RSSsubject property for queues.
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

/**
 * Same as the JMS handler, for the MRS statistics topics.
 */
public class MRSStatisticsResultHandler implements OutputHandler {
	private static final Log log = LogFactory.getLog(MRSStatisticsResultHandler.class);

	/**
	 * Read once when the class loads and scaled by 1000 for the producers since JMS expects
	 * milliseconds, so 60 becomes 60000.
	 */
	private static long TTL = Configuration.getInstance().getRSSTTL();

	/**
	 * Shared by all instances, and SimpleDateFormat is not thread-safe, hence the synchronized
	 * block when formatting.
	 */
	private static SimpleDateFormat ft = new SimpleDateFormat("d MMM yyyy hh:mm:ss a");

	private JMSConnectionHandler jmsHandler = null;
	private MessageProducer topicProducer = null;
	private MessageProducer queueProducer = null;
	private List<Destination> topics = null;
	private List<Destination> queues = null;

	private final Format format;

	private MRSStatisticsResultHandler(String topicNames, Format format) throws InvalidDirectiveException {
		this.format = format;
		try {
			jmsHandler = JMSConnectionHandler.getInstance();
			topics = new LinkedList<Destination>();
			queues = new LinkedList<Destination>();
			// topicNames can be a single name or a comma-separated list of names
			if (topicNames.contains(",")) {
				// Names are used exactly as split, without trimming, so "a, b" gives a second
				// destination named " b".
				for (String name : topicNames.split(",")) {
					topics.add(jmsHandler.createTopic(name));
					queues.add(jmsHandler.createQueue(name));
				}
			} else {
				topics.add(jmsHandler.createTopic(topicNames));
				queues.add(jmsHandler.createQueue(topicNames));
			}

			// Created without a destination so one producer can send to every destination in its
			// list.
			topicProducer = jmsHandler.getSession().createProducer(null);
			topicProducer.setTimeToLive(TTL * 1000);
			queueProducer = jmsHandler.getSession().createProducer(null);
			queueProducer.setTimeToLive(TTL * 1000);
		} catch (JMSException e) {
			log.error("Problem getting JMS Connection Handler instance!");
			// Setup failures surface as an invalid directive, so no handler is returned
			// half-connected.
			throw new InvalidDirectiveException("No JMS connection for " + topicNames + ": " + e);
		}
	}

	@Override
	public void write(Alert alert) {
		// The topic body is formatted once and reused, while queue bodies are re-rendered as HTML
		// on every iteration. Send errors are only logged, and the loops stop at the first one.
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

	private Message produceJMSMessage(String result, Alert alert) throws JMSException {
		TextMessage message = null;
		try {
			message = jmsHandler.getSession().createTextMessage();
			message.setText(result);
			if (alert != null) {
				String timestamp;
				synchronized (ft) {
					timestamp = ft.format(new Date());
				}
				// Spaces are removed from the upper-cased severity only, and the alert name is
				// inserted unchanged.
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
	 * Only the first topic and first format element count. If the format text is missing or
	 * unknown, XML stays in place and the error is logged.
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
				log.error("Invalid format specified. Using default.");
			}
		}
		return new MRSStatisticsResultHandler(name, format);
	}
}
