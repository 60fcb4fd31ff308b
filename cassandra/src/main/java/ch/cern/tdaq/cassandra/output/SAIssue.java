/*
 * Builds an ers Issue whose text fills the three %s slots with name, message and action, in that
 * order.
 */
package ch.cern.tdaq.cassandra.output;

import ers.Issue;

class SAIssue extends Issue {
    public String name;
    public String message;
    public String action;

    public SAIssue(String name, String message, String action) {
        super("SA ALERT %s: %s, required action: %s", new Object[] { name, message, action });
    }

}
