/*
 * Wraps one status string, set at construction and returned unchanged by getStatus.
 */
package ch.cern.tdaq.cassandra.utils;

public class ComponentStatus {
	
	private String status_value;
	
	public ComponentStatus(String status_value) {
		this.status_value = status_value;
	}
	
	public String getStatus(){
		return status_value;
	}

}
