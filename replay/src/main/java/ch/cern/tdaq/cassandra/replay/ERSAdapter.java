/*
 * Turns one archived ERSMessage and its chained messages into a flat list of ERSEvent objects, top
 * message first, with each event linked to the next through setChainedMessage. Numeric severity
 * strings become upper-case names along the way.
 */
package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ERSEvent;

import java.util.ArrayList;
import java.util.List;

public class ERSAdapter 
{
    /**
     * Indexed by the numeric severity, so "0" maps to DEBUG and "6" to UNDEFINED.
     */
    private static final String[] severityValues = {"Debug", "Log", "Information", "Warning", "Error", "Fatal", "Undefined"};
    
    private static ERSEvent convertERSMessageToEvent_NoChained(ERSMessage ersMsg_)
    {
        ERSEvent event = new ERSEvent();
        String severity_ = ersMsg_.getSeverity();
        // A null, non-numeric or out-of-range severity, such as "9", is kept as it was.
        if (severity_ != null) try
        {
            int severity = Integer.parseInt(severity_);
            if (severity >= 0 && severity < severityValues.length)
                severity_ = severityValues[severity].toUpperCase();
        } catch (NumberFormatException e) {}
        
        event.setMessageID(ersMsg_.getMessageId());        
        event.setSeverity(severity_);
        event.setMachineName(ersMsg_.getMachineName());
        event.setApplicationName(ersMsg_.getApplicationName());
        event.setMessageTxt(ersMsg_.getMsgText());
        event.setPartitionName(ersMsg_.getPartitionName());
        event.setFormattedDate(ersMsg_.getIssuedWhenFormatted());
        event.setIssuedDate(ersMsg_.getIssuedWhen());
        event.setParameters(ersMsg_.getOptionalParameters());
        event.setQualifiers(ersMsg_.getQualifiers());
        event.setChained((ersMsg_.getChainedMsgs().size() > 0));
        // Each event starts out pointing at itself; convertERSMessageToEvent replaces this link
        // for every event but the last, so the chain ends with a self-link.
        event.setChainedMessage(event);
        
        return event;
    }
    public static List<ERSEvent> convertERSMessageToEvent(ERSMessage ersMsg_)
    {
        ERSEvent event = convertERSMessageToEvent_NoChained(ersMsg_);
        
        List<ERSMessage> chainedList = ersMsg_.getChainedMsgs();
        List<ERSEvent> events = new ArrayList<ERSEvent>();
        events.add(event);
        
        if (chainedList.size() > 0)
        {
            ERSEvent prevEvent = event;
            
            // Only the direct chained list is walked. For A with chained B and C, the result is
            // [A, B, C], with A linked to B, B to C and C to itself; chained messages of B or C
            // are not added.
            for (ERSMessage ers : chainedList)
            {
                ERSEvent childEvent = convertERSMessageToEvent_NoChained(ers);
                
                events.add(childEvent);
                
                prevEvent.setChainedMessage(childEvent);
                
                prevEvent = childEvent;
            }
        }
        
        return events;
    }
}
