/*
 * Starts an in-memory ActiveMQ broker, writes a directive XML file and a properties file into a
 * temporary folder, and hands the properties to the code under test through the aal.configuration
 * system property. After checking that an unreachable JMS broker costs the directive its place, it
 * parses the initial statements, post statements and directives. It then wires the one directive
 * that survives into a private Esper provider. A single matching ConfigurationEvent must yield an
 * XML alert on one topic, a message on the second topic of the mrs handler's list, and a text line
 * in the handler's file.
 */
package ch.cern.tdaq.cassandra.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.cern.tdaq.cassandra.directive.AbstractListener;
import ch.cern.tdaq.cassandra.directive.Directive;
import ch.cern.tdaq.cassandra.event.ConfigurationEvent;

import com.espertech.esper.client.EPServiceProvider;
import com.espertech.esper.client.EPServiceProviderManager;
import com.espertech.esper.client.EPStatement;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Directives, initial and post statements from an XML directive file; an alert of an XML listener
 * reaches its file and JMS consumers on a broker.
 */
public class XMLUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xmlDirectivesAlertToFileAndJMS() throws Exception {
		BrokerService broker = new BrokerService();
		// Without persistence or JMX the broker lives only in memory. Port 0 lets the system
		// choose a free port, and the publishable connect string reports the port actually bound.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		String url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
		broker.start();

		File dir = tmp.getRoot();
		File out = new File(dir, "stage.out");
		// Besides the stage directive, the file holds two directives whose listener or handler
		// type is 'sms'. The assertions below expect both to be left out of the parsed list.
		Files.writeString(new File(dir, "directives.xml").toPath(), "<directives>\n"
				+ "<init-stmt>create variable int threshold = 90</init-stmt>\n"
				+ "<directive name='stage'><epl>select * from ConfigurationEvent(stage = 'DIR')</epl>\n"
				+ " <listener type='alert'><domain>DAQ</domain><severity>WARNING</severity>"
				+ "<message>stage reached</message><action>none</action><eventDetails>true</eventDetails>\n"
				+ "  <handler type='file'><file>" + out + "</file></handler>\n"
				+ "  <handler type='jms'><topic>sa.alerts</topic></handler>\n"
				+ "  <handler type='mrs'><topic>sa.stats,sa.more</topic></handler></listener></directive>\n"
				+ "<directive name='badListener'><epl>select * from ConfigurationEvent</epl>"
				+ "<listener type='sms'/></directive>\n"
				+ "<directive name='badHandler'><epl>select * from ConfigurationEvent</epl>"
				+ "<listener type='alert'><handler type='sms'/></listener></directive>\n"
				+ "<post-stmt>select count(*) from ConfigurationEvent</post-stmt>\n</directives>\n");
		File settings = new File(dir, "aal.properties");
		Files.writeString(settings.toPath(), "directive.directory=" + dir + "\ndirective.files=directives.xml\n"
				+ "jms.broker.url=" + url + "\njms.ttl=60\n");
		System.setProperty("aal.configuration", settings.getPath());

		// A JMS handler that cannot reach its broker rejects its directive
		Configuration.getInstance().getProperties().setProperty("jms.broker.url", "tcp://127.0.0.1:1");
		// The good directive is rejected here and the two sms directives are left out, so nothing
		// remains. The live URL is restored before the real parse.
		assertEquals(0, XMLUtils.parseDirectivesFromXML().size());
		Configuration.getInstance().getProperties().setProperty("jms.broker.url", url);

		assertEquals(1, XMLUtils.parseInitialStatementsFromXML().size());
		assertEquals(1, XMLUtils.parsePostStatementsFromXML().size());
		List<Directive> directives = XMLUtils.parseDirectivesFromXML();
		assertEquals(1, directives.size());
		assertEquals("stage", directives.get(0).getName());

		Connection c = new ActiveMQConnectionFactory(url).createConnection();
		c.start();
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// Both subscribers exist before the event is sent, because a non-durable topic consumer
		// only gets messages published after it was created.
		MessageConsumer consumer = s.createConsumer(s.createTopic("sa.alerts"));
		MessageConsumer statistics = s.createConsumer(s.createTopic("sa.more"));

		com.espertech.esper.client.Configuration conf = new com.espertech.esper.client.Configuration();
		conf.addEventType(ConfigurationEvent.class);
		// ConfigurationEvent must be registered on this provider for the directive's from-clause
		// to compile.
		EPServiceProvider esper = EPServiceProviderManager.getProvider("XMLUtilsTest", conf);
		EPStatement stmt = esper.getEPAdministrator().createEPL(directives.get(0).getEPL());
		for (AbstractListener l : directives.get(0).getListeners()) {
			stmt.addListener(l);
		}
		esper.getEPRuntime().sendEvent(new ConfigurationEvent("DIR"));

		// receive returns null after ten seconds without a message, and that fails here as a
		// NullPointerException rather than as an assertion.
		String xml = ((TextMessage) consumer.receive(10000)).getText();
		assertTrue(xml, xml.contains("<name>stage</name><domain>DAQ</domain><severity>WARNING</severity>"));
		assertTrue(xml, xml.contains("<property name=\"stage\">DIR</property>"));
		// every topic of a list gets the alert
		assertNotNull(statistics.receive(10000));
		String text = Files.readString(out.toPath());
		assertTrue(text, text.contains("WARNING stage [DAQ]: stage reached") && text.contains("stage=DIR"));
		c.close();
		broker.stop();
	}
}
