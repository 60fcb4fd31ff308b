/*
 * Marker interface with no methods; AbstractListener implements it.
 */
package ch.cern.tdaq.cassandra.directive;

public interface Listener {

}
