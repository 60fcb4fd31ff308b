/*
 * Turns star-separated "path:value" text into filesystem usage statistics, keyed by the path with
 * every slash and space removed.
 */
package ch.cern.tdaq.cassandra.config;

import daq.EsperUtils.TypedObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils {

    private static final Log log = LogFactory.getLog(Utils.class);

    public static FSUsageStatistics parseFSUsageFromISPMG(String stats) {

        Map<String, TypedObject> ret = new HashMap<String, TypedObject>();
        String[] tokens = stats.split("\\*");
        for (String token : tokens) {
            if (token.contains(":")) {

                String[] infos = token.split(":");

                if (infos.length > 1) {
                    // Example: token "/data : 85%" gives key "data" and value 85. Text after a
                    // second colon is dropped, and a repeated key keeps its last value. A value
                    // that is not a whole number after stripping throws NumberFormatException.
                    ret.put(infos[0].replaceAll("/", "").replaceAll(" ", ""), new TypedObject(new Long(infos[1]
                            .replaceAll("%", "").replaceAll(" ", ""))));
                }
            }
        }
        return new FSUsageStatistics(ret);
    }

}
