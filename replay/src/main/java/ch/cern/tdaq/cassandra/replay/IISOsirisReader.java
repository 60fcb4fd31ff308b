/*
 * Startable source of ISOsirisEvent values; the callers shown read until null.
 */
package ch.cern.tdaq.cassandra.replay;

public interface IISOsirisReader {
    
    public void start() throws Exception;
    public ISOsirisEvent getNextOsirisEvent();
    public boolean isStarted();
}
