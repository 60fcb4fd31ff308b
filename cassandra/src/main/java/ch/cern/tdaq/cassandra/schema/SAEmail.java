package ch.cern.tdaq.cassandra.schema;

/**
 * The SAEmail is a SAWriter. This interface implements to work with objects of
 * 'ch.cern.tdaq.cassandra.schema.SAEmail' class in DB.
 */
public interface SAEmail extends config.DalObject, ch.cern.tdaq.cassandra.schema.SAWriter {

    /** Prints object to stdout. */
    public void print(java.lang.String indent_string);

    /** Destroys object. */
    public void destroy(config.Configuration database);

    /**
     * List of email addresses.
     *
     * @return List of email addresses
     */
    public java.lang.String[] get_addresses();

    /**
     * List of email addresses.
     *
     * @param addresses List of email addresses
     */
    public void set_addresses(java.lang.String[] addresses);

    /**
     * The severity of this email action.
     *
     * @return The severity of this email action
     */
    public java.lang.String get_severity();

    /**
     * The severity of this email action.
     *
     * @param severity The severity of this email action
     */
    public void set_severity(java.lang.String severity);

}
