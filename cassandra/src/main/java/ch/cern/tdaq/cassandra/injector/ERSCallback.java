package ch.cern.tdaq.cassandra.injector;

import ch.cern.tdaq.cassandra.AALEngine;

import daq.EsperUtils.ERSEvent;
import daq.EsperUtils.Events;

import ers.Issue;
import ers.IssueReceiver;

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
        for(ERSEvent event : Events.createERSEvent(incoming, partition)) {
        	// Every event built from the one Issue is handed to the engine without blocking, so
        	// this callback returns quickly to the ERS stream.
        	AALEngine.getInstance().sendEventNonBlocking(event);
        }
    }   
}
