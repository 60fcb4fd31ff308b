/*
 * Holds one immutable alert record, assembled through the nested Builder. Domain and severity are
 * required by the Builder's constructor; the other text fields default to empty strings and the
 * event array to null. build() passes the gathered values to the private constructor, which stamps
 * the time at that moment, so each build() call yields an alert with its own time.
 */
package ch.cern.tdaq.cassandra.directive;

import ch.cern.tdaq.cassandra.CEPProvider;

import com.espertech.esper.client.EPServiceProvider;
import com.espertech.esper.client.EPServiceProviderManager;
import com.espertech.esper.client.EventBean;

import java.util.Date;

/**
 * One alert raised by a listener: what the handlers write. The time is the engine's Esper time when
 * the alert was built: the wall clock when live, the replayed time in a replay.
 */
public class Alert {

    private final String name;
    private final String domain;
    private final String severity;
    private final String message;
    private final String action;
    private final EventBean[] events;
    private final Date time;

    public static class Builder {
        private final String domain;
        private final String severity;
        private String message = "";
        private String action = "";
        private String name = "";
        /**
         * Null rather than an empty array, so readers of getEvents must allow for a missing event
         * list.
         */
        private EventBean[] events = null;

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

        /**
         * The matched events, attached to the alert; without this call the alert has none (null).
         */
        public Builder newEvents(EventBean[] events) {
            // The array is stored as given, not copied, so later changes to it show in the built
            // alert.
            this.events = events;
            return this;
        }

        public Alert build() {
            return new Alert(name, domain, severity, message, action, events);
        }
    }

    private Alert(String name, String domain, String severity, String message, String action, EventBean[] events) {
        this.name = name;
        this.domain = domain;
        this.severity = severity;
        this.message = message;
        this.action = action;
        this.events = events;
        // getExistingProvider yields null when no engine is registered under CEPProvider.URI, for
        // example when an alert is built before the engine exists; the wall clock is then used.
        // Otherwise the time is the engine runtime's current time in milliseconds.
        EPServiceProvider engine = EPServiceProviderManager.getExistingProvider(CEPProvider.URI);
        this.time = engine == null ? new Date() : new Date(engine.getEPRuntime().getCurrentTime());
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public String getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public EventBean[] getEvents() {
        return events;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Alert [" + name + ", " + severity + ", " + domain + ": " + message + "]";
    }
}
