/*
 * Base for listeners that Esper calls with matched events; it holds the listener name and the
 * output handlers that subclasses write results to.
 */
package ch.cern.tdaq.cassandra.directive;

import ch.cern.tdaq.cassandra.output.OutputHandler;

import com.espertech.esper.client.UpdateListener;

import java.util.List;

public abstract class AbstractListener implements Listener, UpdateListener {

    protected final List<OutputHandler> output_handler;
    protected final String listener_name;

    public AbstractListener(String listener_name, List<OutputHandler> output_handler) {
        this.listener_name = listener_name;
        this.output_handler = output_handler;
    }

}
