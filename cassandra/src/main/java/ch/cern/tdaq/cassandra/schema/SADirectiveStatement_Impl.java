/*
 * Wraps one SADirectiveStatement configuration object and exposes its single "code" string, the
 * statement text. init reads the value from the ConfigObject on the first get_code call after
 * binding, update or unread, and then serves it from m_code. set_code writes to the object and to
 * the cache together under the Configuration lock. The two-argument constructor must bind a
 * non-null object before any other call.
 */
package ch.cern.tdaq.cassandra.schema;

/**
 * The SADirectiveStatement class describes ESPER style statement to execute in
 * the SA. This class extends ch.cern.tdaq.cassandra.schema.SAStatementBase This
 * class implements interface for work with objects of
 * 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement' class.
 */
@SuppressWarnings("synthetic-access")
class SADirectiveStatement_Impl implements SADirectiveStatement {
    private config.Configuration p_db;
    private config.ConfigObject p_obj;
    /**
     * Cleared by init_config_params, update and unread, and set by init once m_code is filled.
     */
    private boolean p_was_read;

    private String p_uid;
    private String p_class_name;
    private java.lang.String m_code;

    public void init_config_params(config.Configuration database, config.ConfigObject object) {
        p_db = database;
        p_obj = object;
        p_was_read = false;
        // These are cached here so that UID(), class_name() and the error text in check_validity
        // work without reading the ConfigObject.
        p_uid = p_obj.UID();
        p_class_name = p_obj.class_name();
    }

    // implementation of interface methods

    public void update() {
        synchronized (p_db) {
            // The flag is reset first so init reads "code" again rather than returning early.
            p_was_read = false;
            p_obj.clean();
            init();
        }
    }

    public void unread(boolean clean) {
        p_was_read = false;
        if (clean == true) {
            p_obj.clean();
        }
    }

    public java.lang.String UID() {
        return p_uid;
    }

    public java.lang.String class_name() {
        return p_class_name;
    }

    private void check_validity() {
        // A wrapper made with the no-argument constructor has null p_obj and throws here on every
        // access.
        if (p_obj == null || p_obj.is_valid() == false) {
            String errorMsg = "[ch.cern.tdaq.cassandra.schema.SADirectiveStatement_Impl.check_validity()]: object "
                    + p_uid + "@" + p_class_name + " is not valid";
            if (config.Configuration.is_debug()) {
                System.err.println("DEBUG: " + errorMsg);
            }
            throw new config.NotValidException(errorMsg);
        }
    }

    private void init() throws config.NotFoundException, config.NotValidException, config.SystemException {
        synchronized (p_db) {
            check_validity();
            // Checked again under the lock, so two threads that both saw false read "code" only
            // once.
            if (p_was_read == false) {

                // The raw string passes through p_db.convert, which is given the object and the
                // attribute name, before it is cached.
                m_code = (java.lang.String) p_db.convert(p_obj.get_string("code"), p_obj, "code");
                p_was_read = true;
            }
        }
    }

    /**
     * Epl statement string.
     *
     * @return Epl statement string
     */

    public java.lang.String get_code() {
        check_validity();
        if (p_was_read == false)
            init();
        return m_code;
    }

    /**
     * Epl statement string.
     *
     * @param code Epl statement string
     */

    public void set_code(java.lang.String code) {
        synchronized (p_db) {
            check_validity();
            p_obj.clean();
            p_obj.set_string("code", code);
            // The flag is not touched, so if init has not yet run, a later get_code still reads
            // from the object.
            m_code = code;
        }
    }

    public config.ConfigObject config_object() {
        return p_obj;
    }

    public config.Configuration configuration_object() {
        return p_db;
    }

    public SADirectiveStatement_Impl() {
        p_obj = null;
    }

    public SADirectiveStatement_Impl(config.Configuration database, config.ConfigObject object) {
        init_config_params(database, object);
    }

    public void print(java.lang.String indent_string) {
        System.out.println(indent_string + "ch.cern.tdaq.cassandra.schema SADirectiveStatement object:");
        synchronized (p_db) {
            System.out.println(indent_string + "  id: '" + UID() + "', class name: '" + class_name() + "'");
            // get_code may trigger init here, which takes the lock that is already held.
            System.out.println(indent_string + "  code: " + get_code());
        }
    }

    /**
     * The database argument is used, not p_db.
     */
    public void destroy(config.Configuration database) {
        database.destroy(config_object());
    }

}
