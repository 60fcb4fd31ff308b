package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ISEvent;
import daq.EsperUtils.TypedObject;

/**
 * Read access to IS information and events used during replay.
 */
public interface IISReader {
    
    /**
     * Gets an IS Information (so it must be a primitive IS basic
     * type or an IS nested type) for a given IS server and type.
     *
     * @param server  The IS server.
     * @param statName  The IS attribute type name from which to get the information.
     * @param statAttribIndex The index of the attribute to obtain.
     * @return the IS information item requested.
     */
    public TypedObject getInfoByIndex(String server, String statName, int statAttribIndex);
    
    /**
     * Gets an IS Information (so it must be a primitive IS basic
     * type or an IS nested type) for a given IS server and type.
     *
     * @param server  The IS server.
     * @param statName  The IS attribute type name from which to get the information.
     * @param statAttribName The name of the attribute to obtain.
     * @return the IS information item requested.
     */
    public TypedObject getInfoByName(String server, String statName, String statAttribName);
    
    /**
     * Gets the last event of the named IS object.
     *
     * @param partitionName  The partition name.
     * @param objectFullName  The IS object name, server.object.
     * @return The ISEvent of the object.
     */
    public ISEvent getEventByName(String partitionName, String objectFullName);
}
