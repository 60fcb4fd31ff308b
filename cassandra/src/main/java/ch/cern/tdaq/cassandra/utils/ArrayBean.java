/*
 * Holds an Integer array and reports its length; getSize throws NullPointerException if built with
 * null.
 */
package ch.cern.tdaq.cassandra.utils;

public class ArrayBean {
	
	private Integer[] array;
	
	public ArrayBean(Integer [] array) {
		this.array = array;
	}

	public Integer[] getArray() {
		return array;
	}
	
	public Integer getSize() {
		return this.array.length;
	}

}
