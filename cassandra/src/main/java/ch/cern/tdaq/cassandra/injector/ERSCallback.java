package ch.cern.tdaq.cassandra.injector;

import ch.cern.tdaq.cassandra.AALEngine;

import daq.EsperUtils.ERSEvent;
import daq.EsperUtils.Events;

import ers.Issue;
import ers.IssueReceiver;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Callback for ERS messages.
 * Reference to this ERSCallback is stored by ERSInjector class{@link ERSInjector}.
 * 
 */
public class ERSCallback implements IssueReceiver {

    private static final Log log = LogFactory.getLog(ERSCallback.class);
    private final String partition;

    /**
     * The partition name is copied onto every ERSEvent built in receive.
     */
    public ERSCallback(String partition) {
        this.partition = partition;
    }

    /**
     * Automatically invoked when a new ERS messages arrives. It creates an ERS
     * from the incoming Issue and sends the ERS to the Esper Engine.
     */
    public void receive(Issue incoming) {
        log.trace(incoming.context().application_name() + " Received: " + incoming.getMessage());
        // The raw cast through List is unchecked; it holds only as long as createERSEvent returns
        // ERSEvent elements, otherwise the loop fails with a ClassCastException.
        for(ERSEvent event : (List<ERSEvent>) (List) Events.createERSEvent(incoming, partition)) {
        	// Every event built from the one Issue is handed to the engine without blocking, so
        	// this callback returns quickly to the ERS stream.
        	AALEngine.getInstance().sendEventNonBlocking(event);
        }
    }   
}
