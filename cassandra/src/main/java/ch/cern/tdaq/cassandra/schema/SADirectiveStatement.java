package ch.cern.tdaq.cassandra.schema;

/**
 * The SADirectiveStatement class describes ESPER style statement to execute in
 * the SA. This class extends ch.cern.tdaq.cassandra.schema.SAStatementBase
 */
public interface SADirectiveStatement extends config.DalObject, ch.cern.tdaq.cassandra.schema.SAStatementBase {

    /** Prints object to stdout. */
    public void print(java.lang.String indent_string);

    /** Destroys object. */
    public void destroy(config.Configuration database);

}
