/*
 * Static facade that forwards attribute and event lookups to one replaceable IISReader.
 */
package ch.cern.tdaq.cassandra.replay;

import daq.EsperUtils.ISEvent;
import daq.EsperUtils.TypedObject;

public class ISReader {
	/**
	 * Holds a DummyISReader until setInstance replaces it; each later call goes to the
	 * replacement.
	 */
	private static IISReader _db = new DummyISReader();
	
	public static void setInstance( IISReader instance ) {
		_db = instance;
	}



	public static TypedObject getInfoByIndex(String partitionName,
			String infoName, int index) {
		return _db.getInfoByIndex(partitionName, infoName, index);
	}
	public static TypedObject getInfoByName(String partitionName, String infoName,
			String attribute) {
		return _db.getInfoByName(partitionName, infoName, attribute);
	}
	public static ISEvent getEventByName(String partitionName, String objectFullName) {
		return _db.getEventByName(partitionName, objectFullName);
	}

	

}
