/*
 * Wraps one Integer, fixed at construction and possibly null, returned by getValue.
 */
package ch.cern.tdaq.cassandra.utils;

public class IntegerBeam {
	
	private final Integer v; 
	
	public IntegerBeam(Integer v) {
		this.v = v;
	}

	public Integer getValue() {
		return v;
	}
	
	

}
