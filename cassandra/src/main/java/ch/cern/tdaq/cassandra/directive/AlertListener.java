/*
 * Turns Esper statement matches into alerts and passes them to output handlers. A listener is made
 * in one of two ways: from a listener XML element through the Builder (loadFromXML), or from
 * schema SAListener objects (fromListToAlertList), whose SAWriters are mapped to handlers. Its
 * fields are fixed at construction. On each update with new events it builds one Alert from
 * domain, severity, message and action, optionally carrying the events, and gives that same Alert
 * to every handler in list order.
 */
package ch.cern.tdaq.cassandra.directive;

import ch.cern.tdaq.cassandra.AALEngine;
import ch.cern.tdaq.cassandra.config.XMLUtils;
import ch.cern.tdaq.cassandra.output.DBResultHandler;
import ch.cern.tdaq.cassandra.output.ERSResultHandler;
import ch.cern.tdaq.cassandra.output.FileResultHandler;
import ch.cern.tdaq.cassandra.output.Format;
import ch.cern.tdaq.cassandra.output.JMSResultHandler;
import ch.cern.tdaq.cassandra.output.MRSStatisticsResultHandler;
import ch.cern.tdaq.cassandra.output.MailResultHandler;
import ch.cern.tdaq.cassandra.output.OutputHandler;
import ch.cern.tdaq.cassandra.schema.SAEmail;
import ch.cern.tdaq.cassandra.schema.SAEmail_Helper;
import ch.cern.tdaq.cassandra.schema.SAErs;
import ch.cern.tdaq.cassandra.schema.SAErs_Helper;
import ch.cern.tdaq.cassandra.schema.SAFile;
import ch.cern.tdaq.cassandra.schema.SAFile_Helper;
import ch.cern.tdaq.cassandra.schema.SAListener;
import ch.cern.tdaq.cassandra.schema.SAWriter;

import com.espertech.esper.client.EventBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertListener extends AbstractListener {

    private static final Log log = LogFactory.getLog(AlertListener.class);

    private final String domain;
    private final String message;
    private final String action;
    private final String severity;

    /**
     * When true, each Alert also carries the new events that triggered it.
     */
    private final boolean eventDetails;

    /**
     * domain and severity are required. message, action and name default to empty strings, event
     * details default to off, and the handler list starts empty.
     */
    public static class Builder {
        private final String domain;
        private final String severity;
        private String message = "";
        private String action = "";
        private String name = "";
        private Boolean eventDetails = false;
        private Boolean verbose = true;

        private ArrayList<OutputHandler> outputHandler = new ArrayList<OutputHandler>();

        public Builder(String domain, String severity) {
            this.domain = domain;
            this.severity = severity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder eventDetails(boolean details) {
            this.eventDetails = details;
            return this;
        }

        public Builder verbosity(boolean verbosity) {
            this.verbose = verbosity;
            return this;
        }

        /**
         * The given list is kept, not copied, so build may add a default handler to the caller's
         * list.
         */
        public Builder outputHandler(ArrayList<OutputHandler> o) {
            this.outputHandler = o;
            return this;
        }

        /**
         * Fills in two defaults before constructing. Example: with no name, domain "fs" and
         * message "disk full", the name becomes "fs-disk full". With no handlers, one text-format
         * file handler for "fs-disk full.out" is added.
         */
        public AlertListener build() {
            if (name.equals("")) {
                name = domain + "-" + message;
            }

            if (outputHandler.isEmpty()) {
                outputHandler.add(new FileResultHandler(name + ".out", Format.TEXT, false));
            }

            return new AlertListener(name, domain, message, action, severity, eventDetails, outputHandler);
        }
    }

    public AlertListener(String listener_name, String domain, String message, String action, String severity,
            boolean eventDetails, List<OutputHandler> output_handler) {
        super(listener_name, output_handler);
        this.domain = domain;
        this.message = message;
        this.severity = severity;
        this.action = action;
        this.eventDetails = eventDetails;
    }

    /**
     * Builds the listener from a listener element: domain, severity, message, action and
     * eventDetails child elements, and handler elements of type "file", "jms" or "mrs" (see the
     * README, "XML directives"). A handler of another type, or a JMS or MRS handler without a
     * broker connection, rejects the directive.
     */
    public static AlertListener loadFromXML(String name, Element listener) throws InvalidDirectiveException {
        ArrayList<OutputHandler> handlers = new ArrayList<OutputHandler>();
        // Handler elements at any depth below the listener count. Handlers are loaded before the
        // other fields, and the first unknown type aborts with InvalidDirectiveException, which
        // Directive.loadFromXML passes up.
        NodeList hList = listener.getElementsByTagName("handler");
        for (int i = 0; i < hList.getLength(); i++) {
            Element h = (Element) hList.item(i);
            String type = h.getAttribute("type");
            if (type.equals("file")) {
                handlers.add(FileResultHandler.loadFromXML(name, h));
            } else if (type.equals("jms")) {
                handlers.add(JMSResultHandler.loadFromXML(name, h));
            } else if (type.equals("mrs")) {
                handlers.add(MRSStatisticsResultHandler.loadFromXML(name, h));
            } else {
                throw new InvalidDirectiveException("Invalid handler specified: " + type);
            }
        }
        // A missing domain, severity, message or action element becomes an empty string.
        // eventDetails is true only for text equal to "true", ignoring case. If name is "", build
        // replaces it with domain + "-" + message.
        return new Builder(XMLUtils.text(listener, "domain", ""), XMLUtils.text(listener, "severity", ""))
                .message(XMLUtils.text(listener, "message", "")).action(XMLUtils.text(listener, "action", ""))
                .eventDetails(Boolean.parseBoolean(XMLUtils.text(listener, "eventDetails", "false")))
                .name(name).outputHandler(handlers).build();
    }

    /**
     * Every listener built here gets the same name listener_name, so file handlers from different
     * listeners share "listener_name.out".
     */
    public static List<AlertListener> fromListToAlertList(SAListener[] slisteners, String listener_name) {
        List<AlertListener> ret = new ArrayList<AlertListener>();

        for (SAListener sl : slisteners) {
            // Handlers are built anew for each SAListener, apart from the DBResultHandler.INSTANCE
            // that is shared.
            List<OutputHandler> h = fromWritersToHandler(sl, listener_name);
            ret.add(new AlertListener(listener_name, sl.get_domain(), sl.get_message(), sl.get_action(), sl.get_severity(), sl
                    .get_eventDetails(), h));
        }

        return ret;
    }

    /**
     * Maps one SAListener's writers to output handlers, after remapping writer names through the
     * engine's root-writer setting. Recognised names are File, Db, Email and Ers. An unknown name,
     * or an Email or Ers cast that gives null, logs an error and yields no handler.
     */
    public static List<OutputHandler> fromWritersToHandler(SAListener sl, String listener_name) {

        // root writer entries of the form "Writer=Replacement", comma separated
        String root_writer = AALEngine.getInstance().getRootWriter();
        // Spaces are stripped before splitting. Example: "File = Db, Email = null" becomes the map
        // {File: Db, Email: null}. Each token needs an "="; a token without one throws
        // ArrayIndexOutOfBoundsException. An empty setting leaves the map empty.
        root_writer = root_writer.replaceAll(" ", "");
        Map<String, String> rwmaps = new HashMap<String, String>();
        if (!root_writer.equals("")) {
            if (!root_writer.contains(",")) {
                root_writer = root_writer.concat(",");
            }
            String[] tokens = root_writer.split(",");
            for (String token : tokens) {
                String[] t = token.split("=");
                rwmaps.put(t[0], t[1]);
            }
        }
        List<OutputHandler> ret = new ArrayList<OutputHandler>();

        for (SAWriter writer : sl.get_writers()) {
            // replace removes every "SA", e.g. "SAFile" gives "File".
            String w = writer.class_name().replace("SA", "");
            OutputHandler h = null;

            // A name is remapped once only, so a replacement is not looked up again; with the map
            // above, an SAFile writer is handled as "Db".
            if (rwmaps.containsKey(w)) {
                w = rwmaps.get(w);
            }

            // A writer remapped to the literal "null" is dropped without a handler or a log entry.
            if (!w.equals("null")) {
                // Each File handler of a listener writes to listener_name + ".out". The append
                // flag comes from SAFile when the cast succeeds; otherwise the one-argument
                // constructor is used.
                if (w.equals("File")) {
                    SAFile f = SAFile_Helper.cast(writer);
                    if (f != null) {
                        h = new FileResultHandler(listener_name + ".out", f.get_append());
                    } else {
                        h = new FileResultHandler(listener_name + ".out");
                    }
                } else if (w.equals("Db")) {
                    // The same DBResultHandler.INSTANCE is added for every listener that has a Db
                    // writer.
                    h = DBResultHandler.INSTANCE;
                } else if (w.equals("Email")) {
                    SAEmail e = SAEmail_Helper.cast(writer);
                    if (e != null) {
                        h = new MailResultHandler(e, listener_name);
                    } else {
                        log.error("Email addresses not specified in Writer " + writer);
                    }
                } else if (w.equals("Ers")) {
                    SAErs ers = SAErs_Helper.cast(writer);
                    if (ers != null) {
                        h = new ERSResultHandler(ers, listener_name);
                    } else {
                        log.error("ERS qualifiers needed!");
                    }
                } else {
                    log.error("Did not manage to cast Writer " + writer.UID() + " to any of the concrete classes!");
                }

                if (h != null) {
                    ret.add(h);
                }
            }
        }
        return ret;
    }

    @Override
    public void update(EventBean[] newEvents, EventBean[] oldEvents) {

        // Only the new events are considered; the old events are ignored.
        if (newEvents != null) {

            Alert.Builder aBuilder = new Alert.Builder(domain, severity).message(message).action(action);

            if (eventDetails) {
                aBuilder = aBuilder.newEvents(newEvents);
            }
            // The Alert carries this listener's name, so alerts from listeners of one directive
            // stay distinguishable.
            Alert alert = aBuilder.name(listener_name).build();

            for (OutputHandler h : output_handler) {
                h.write(alert);
            }

            log.info("UPDATING: " + listener_name);

            // Only the first event is inspected.
            if (newEvents[0].getEventType().getPropertyNames().length != 0
                    && newEvents[0].getEventType().getPropertyNames()[0].equals("mycount")) {
                Long val = (Long) newEvents[0].get("mycount");
                log.info("mycount = " + String.valueOf(val));
            }
        }
    }

}
