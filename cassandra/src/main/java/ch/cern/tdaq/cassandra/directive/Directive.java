/*
 * Holds one Esper statement (EPL text) together with an optional name and its listeners. Init and
 * post statements read from XML use it with a null listener list. loadFromXML builds one from a
 * directive element, passing each alert listener element to AlertListener.loadFromXML.
 */
package ch.cern.tdaq.cassandra.directive;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Directive {

    private static final Log log = LogFactory.getLog(Directive.class);

    private String name = null;
    private String EPL;
    private List<AbstractListener> listeners = null;

    public Directive(String name, String epl, List<AbstractListener> listeners) {
        this.name = name;
        this.EPL = epl;
        this.listeners = listeners;
    }

    public String getName() {
        return name;
    }

    public String getEPL() {
        return EPL;
    }

    public List<AbstractListener> getListeners() {
        return listeners;
    }

    /**
     * Replaces the whole list; the given list is kept, not copied.
     */
    public void setListener(List<AbstractListener> listeners) {
        this.listeners = listeners;
    }

    public static Directive loadFromXML(String name, Element directive) throws InvalidDirectiveException {

        // The first epl element at any depth is used, and its text is not trimmed. Without an epl
        // element, item(0) is null and getTextContent throws NullPointerException.
        Element eplElement = (Element) directive.getElementsByTagName("epl").item(0);
        String epl = eplElement.getTextContent();
        log.debug("EPL statement : " + epl);

        NodeList listenersList = directive.getElementsByTagName("listener");
        List<AbstractListener> listeners = new LinkedList<AbstractListener>();

        int listeners_nr = listenersList.getLength();
        for (int j = 0; j < listeners_nr; j++) {
            Element lElement = (Element) listenersList.item(j);

            String type = lElement.getAttribute("type");

            // Example: directive "disk" with three alert listeners names them "disk", "disk-1" and
            // "disk-2", so their default ".out" files differ.
            if (type.equals("alert")) {
                String name_to_use = name;
                if (j != 0) {
                    name_to_use = name_to_use + "-" + j;
                }
                listeners.add(AlertListener.loadFromXML(name_to_use, lElement));
            } else {
                // Any non-alert listener type rejects the whole directive, and listeners parsed
                // before it are discarded.
                throw new InvalidDirectiveException("Invalid listener specified: " + type);
            }
        }

        return new Directive(name, epl, listeners);
    }

}
