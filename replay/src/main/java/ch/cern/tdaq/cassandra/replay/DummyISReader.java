/*
 * Implements IISReader with no IS source behind it: both info lookups hand back a new TypedObject
 * holding null, and getEventByName gives null, so callers see no values and no events.
 */
package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ISEvent;
import daq.EsperUtils.TypedObject;

/**
 * IS reader that returns empty information and no events.
 */
public class DummyISReader implements IISReader {
    @Override
    public TypedObject getInfoByIndex(String server, String statName, int statIndex) {
        return new TypedObject(null);
    }

    @Override
    public TypedObject getInfoByName(String server, String statName, String statAttribName) {
        return new TypedObject(null);
    }

    @Override
    public ISEvent getEventByName(String partitionName, String objectFullName) {
        return null;
    }
}
