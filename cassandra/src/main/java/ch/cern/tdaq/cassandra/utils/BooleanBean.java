/*
 * Wraps one boolean value, set at construction and read through getBoolean.
 */
package ch.cern.tdaq.cassandra.utils;

public class BooleanBean {
	
	private boolean bool_value;
	
	public BooleanBean(boolean bool_value) {
		this.bool_value = bool_value;
	}
	
	public boolean getBoolean(){
		return bool_value;
	}

}
