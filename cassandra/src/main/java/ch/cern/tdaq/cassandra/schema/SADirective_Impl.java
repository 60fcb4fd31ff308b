package ch.cern.tdaq.cassandra.schema;

/**
 * The SADirective is a Statement. This class implements interface for work with
 * objects of 'ch.cern.tdaq.cassandra.schema.SADirective' class.
 */
@SuppressWarnings("synthetic-access")
class SADirective_Impl implements SADirective {
    private config.Configuration p_db;
    private config.ConfigObject p_obj;
    private boolean p_was_read;

    private String p_uid;
    private String p_class_name;
    private java.lang.String m_description;
    private ch.cern.tdaq.cassandra.schema.SADirectiveStatement m_epl;
    private ch.cern.tdaq.cassandra.schema.SAInitialStatement[] m_initialstatements;
    private ch.cern.tdaq.cassandra.schema.SAListener[] m_listeners;

    public void init_config_params(config.Configuration database, config.ConfigObject object) {
        p_db = database;
        p_obj = object;
        p_was_read = false;
        p_uid = p_obj.UID();
        p_class_name = p_obj.class_name();
    }

    // implementation of interface methods

    public void update() {
        synchronized (p_db) {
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
        if (p_obj == null || p_obj.is_valid() == false) {
            String errorMsg = "[ch.cern.tdaq.cassandra.schema.SADirective_Impl.check_validity()]: object " + p_uid + "@"
                    + p_class_name + " is not valid";
            if (config.Configuration.is_debug()) {
                System.err.println("DEBUG: " + errorMsg);
            }
            throw new config.NotValidException(errorMsg);
        }
    }

    @SuppressWarnings("deprecation")
    private void init() throws config.NotFoundException, config.NotValidException, config.SystemException {
        synchronized (p_db) {
            check_validity();
            // Rechecked under the lock since getters read the flag without it.
            if (p_was_read == false) {

                m_description = (java.lang.String) p_db.convert(p_obj.get_string("description"), p_obj, "description");
                // epl may be unset, in which case the helper returns null and get_epl returns
                // null.
                m_epl = ch.cern.tdaq.cassandra.schema.SADirectiveStatement_Helper.get(p_db,
                        p_obj.get_object("epl"));
                {
                    config.ConfigObject[] ids;
                    ids = p_obj.get_objects("initialstatements");
                    m_initialstatements = new ch.cern.tdaq.cassandra.schema.SAInitialStatement[ids.length];
                    for (int i = 0; i < ids.length; ++i)
                        m_initialstatements[i] = ch.cern.tdaq.cassandra.schema.SAInitialStatement_Helper
                                .get(p_db, ids[i]);
                }
                {
                    config.ConfigObject[] ids;
                    ids = p_obj.get_objects("listeners");
                    m_listeners = new ch.cern.tdaq.cassandra.schema.SAListener[ids.length];
                    for (int i = 0; i < ids.length; ++i)
                        m_listeners[i] = ch.cern.tdaq.cassandra.schema.SAListener_Helper.get(p_db, ids[i]);
                }
                // Set only after all four fields load, so a failure in any relationship leaves the
                // whole object unread for a retry.
                p_was_read = true;
            }
        }
    }

    /**
     * The SADirective description.
     *
     * @return The SADirective description
     */

    public java.lang.String get_description() {
        check_validity();
        if (p_was_read == false)
            init();
        return m_description;
    }

    /**
     * The SADirective description.
     *
     * @param description The SADirective description
     */

    public void set_description(java.lang.String description) {
        synchronized (p_db) {
            check_validity();
            p_obj.clean();
            p_obj.set_string("description", description);
            m_description = description;
        }
    }

    /**
     * The statement to execute in SA.
     *
     * @return The statement to execute in SA
     */

    public ch.cern.tdaq.cassandra.schema.SADirectiveStatement get_epl() {
        check_validity();
        if (p_was_read == false)
            init();
        return m_epl;
    }

    /**
     * The statement to execute in SA.
     *
     * @param epl The statement to execute in SA
     */

    public void set_epl(ch.cern.tdaq.cassandra.schema.SADirectiveStatement epl) {
        synchronized (p_db) {
            check_validity();
            p_obj.clean();
            // epl must be non-null; passing null throws before the attribute is written, unlike
            // the null that reading an unset epl can give.
            p_obj.set_object("epl", epl.config_object());
            m_epl = epl;
        }
    }

    /**
     * A set of initial SAStatement to execute when Directive is activated.
     *
     * @return A set of initial SAStatement to execute when Directive is activated
     */

    public ch.cern.tdaq.cassandra.schema.SAInitialStatement[] get_initialstatements() {
        check_validity();
        if (p_was_read == false)
            init();
        return m_initialstatements;
    }

    /**
     * A set of initial SAStatement to execute when Directive is activated.
     *
     * @param initialstatements A set of initial SAStatement to execute when Directive is activated
     */

    public void set_initialstatements(ch.cern.tdaq.cassandra.schema.SAInitialStatement[] initialstatements) {
        synchronized (p_db) {
            check_validity();
            p_obj.clean();
            // Every element must be non-null or the loop throws before set_objects, leaving the
            // stored value unchanged.
            config.ConfigObject[] ids = new config.ConfigObject[initialstatements.length];
            for (int i = 0; i < ids.length; ++i)
                ids[i] = initialstatements[i].config_object();
            p_obj.set_objects("initialstatements", ids);
            // The caller's array is kept by reference, so later edits to it appear through the
            // getter.
            m_initialstatements = initialstatements;
        }
    }

    /**
     * The list of listeners, for this EPL rule has to be notified.
     *
     * @return The list of listeners, for this EPL rule has to be notified
     */

    public ch.cern.tdaq.cassandra.schema.SAListener[] get_listeners() {
        check_validity();
        if (p_was_read == false)
            init();
        return m_listeners;
    }

    /**
     * The list of listeners, for this EPL rule has to be notified.
     *
     * @param listeners The list of listeners, for this EPL rule has to be notified
     */

    public void set_listeners(ch.cern.tdaq.cassandra.schema.SAListener[] listeners) {
        synchronized (p_db) {
            check_validity();
            p_obj.clean();
            config.ConfigObject[] ids = new config.ConfigObject[listeners.length];
            for (int i = 0; i < ids.length; ++i)
                ids[i] = listeners[i].config_object();
            p_obj.set_objects("listeners", ids);
            // Stored by reference like the other relationship setters; no copy is made.
            m_listeners = listeners;
        }
    }

    public config.ConfigObject config_object() {
        return p_obj;
    }

    public config.Configuration configuration_object() {
        return p_db;
    }

    public SADirective_Impl() {
        p_obj = null;
    }

    public SADirective_Impl(config.Configuration database, config.ConfigObject object) {
        init_config_params(database, object);
    }

    public void print(java.lang.String indent_string) {
        System.out.println(indent_string + "ch.cern.tdaq.cassandra.schema SADirective object:");
        synchronized (p_db) {
            System.out.println(indent_string + "  id: '" + UID() + "', class name: '" + class_name() + "'");
            System.out.println(indent_string + "  description: " + get_description());
            System.out.print(indent_string + "  epl : ");
            // epl may be unset, so null is printed instead of recursing.
            if (get_epl() == null) {
                System.out.println("(null)");
            } else
                get_epl().print(indent_string.concat("    "));
            if (get_initialstatements().length > 0) {
                System.out.print(
                        indent_string + "  " + get_initialstatements().length + " object(s) in initialstatements :\n");
                // Nested objects print with four more spaces of indent, e.g. "  " becomes "
                // ".
                for (int i = 0; i < get_initialstatements().length; ++i) {
                    get_initialstatements()[i].print(indent_string.concat("    "));
                }
            } else
                System.out.println(indent_string + "  initialstatements value is empty");
            if (get_listeners().length > 0) {
                System.out.print(indent_string + "  " + get_listeners().length + " object(s) in listeners :\n");
                for (int i = 0; i < get_listeners().length; ++i) {
                    get_listeners()[i].print(indent_string.concat("    "));
                }
            } else
                System.out.println(indent_string + "  listeners value is empty");
        }
    }

    public void destroy(config.Configuration database) {
        database.destroy(config_object());
    }

}
