package ch.cern.tdaq.cassandra.replay;

// Callback to handle results
public interface ResultSetCallback<T>
{
	/**
	 * Being the only abstract method, it lets callers pass a lambda.
	 */
	void resultSetCallback(T result);
}
