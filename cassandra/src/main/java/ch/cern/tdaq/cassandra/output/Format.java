package ch.cern.tdaq.cassandra.output;

/**
 * The forms AlertFormatter gives an alert; XML files name them by these names.
 */
public enum Format {
	/**
	 * Configurations name these constants exactly, so renaming one breaks files that use it.
	 */
	TEXT, XML, HTML
}
