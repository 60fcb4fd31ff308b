package ch.cern.tdaq.cassandra.injector;

import ers.BadStreamConfiguration;
import ers.ReceiverNotFound;
import ers.StreamManager;

import mts.BadExpression;
import mts.PublicationFailure;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 *         ERS Injector class. Subscribe to ERS events in a given Partition.
 *         This class needs to provide an IssueReceiver for the
 *         Stream.Manager.add_receiver call.
 * 
 */
public class ERSInjector extends AbstractInjector {

    private final String partition_name;
    private static final String ipc_domain_mts = "is/repository";
    private static final String ipc_name_mts = "MTS";
    private final String subscription;

    ERSCallback receiver;
    private static final Log log = LogFactory.getLog(ERSInjector.class.getName());

    public ERSInjector(String name, String partition_name, String regex) {
        // The MTS IPC domain and name are fixed; only the partition varies between ERS injectors.
        super(name, partition_name, ipc_domain_mts, ipc_name_mts);
        this.partition_name = partition_name;
        this.subscription = regex;
        // The same receiver instance is used by start and stop, because remove_receiver needs the
        // object that was passed to add_receiver.
        this.receiver = new ERSCallback(this.partition_name);
    }

    /**
     * This is how we connect to the MTS stream and subscribe to get ERS
     * messages.
     */
    @Override
    public void start() {       
        log.trace("Subscribing to MTS in partition" + this.partition_name);
        try {
            // The regex is the MTS subscription expression, "*" for every message in the partition.
            StreamManager.instance().add_receiver(receiver, "mts", new Object[] { this.partition_name, subscription });
            log.info("Subscribed to MTS in partition " + this.partition_name);
            // ISRUNNING becomes true only once add_receiver returns without throwing.
            ISRUNNING = true;
        } catch (BadStreamConfiguration ex) {
            log.error("NOT subscribed to MTS in partition:" + this.partition_name + ex.getCause());
            try {
                // The cause is rethrown so it can be sorted by type; any cause that is neither
                // BadExpression nor PublicationFailure, null included, ends in the Throwable
                // branch.
                throw ex.getCause();
            } catch (BadExpression e) {
                log.fatal("MTS subscription BadExpression: " + e.getCause());
            } catch (PublicationFailure e) {
                log.debug("Failed to publish in MTS IS server: " + e.getCause());
            } catch (Throwable e) {
                // Here fall unexpected exception
                System.err.println("Unknown/unexpected Cause: " + e + ": " + e.getCause());
            }
            // Every failed subscription leaves the injector marked as not running, whatever the
            // cause was.
            ISRUNNING = false;
        }
    }

    /**
     * Just unsubscribe from the stream.
     */
    @Override
    public void stop(boolean isAlive) {
        // isAlive only affects logging; the unsubscribe is attempted either way.
        if (!isAlive) {
            log.info("Trying to unsubscribe while there is no running MTS server");
        }
        
        try {
            StreamManager.instance().remove_receiver(this.receiver);
            log.debug("Unsubscribed to MTS in partition:" + this.partition_name);
        } catch (ReceiverNotFound er) {
            // A receiver that was never added, or was already removed, is logged and the injector
            // is still marked stopped.
            log.error(er);
        }
         
        this.ISRUNNING = false;
        log.debug("Stopped Injector: " + this.getName());
    }
}
