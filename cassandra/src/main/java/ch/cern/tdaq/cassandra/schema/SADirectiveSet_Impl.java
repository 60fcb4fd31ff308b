/*
 * Wraps one SADirectiveSet configuration object, exposing its "description" string and its
 * "Contains" list of SADirectiveBase objects. Getters call check_validity and then init, which
 * reads both values once under the Configuration lock and caches them until update or unread
 * clears p_was_read. Each referenced ConfigObject becomes a wrapper through
 * SADirectiveBase_Helper.get. Setters take the same lock, write to the ConfigObject and replace
 * the cached field. The two-argument constructor must bind a non-null object first, because with
 * the no-argument constructor p_obj stays null and check_validity throws.
 */
package ch.cern.tdaq.cassandra.schema;

/**
 * This class implements interface for work with objects of
 * 'ch.cern.tdaq.cassandra.schema.SADirectiveSet' class.
 */
@SuppressWarnings("synthetic-access")
class SADirectiveSet_Impl implements SADirectiveSet {
    private config.Configuration p_db;
    private config.ConfigObject p_obj;
    /**
     * Stays false until init copies the stored values into the m_ fields. init_config_params,
     * update and unread reset it so that the next getter reads again.
     */
    private boolean p_was_read;

    /**
     * Captured when the object is bound, so UID() and class_name() never touch the ConfigObject,
     * and check_validity can still name an object that has gone invalid.
     */
    private String p_uid;
    private String p_class_name;
    private String m_description;
    /**
     * Holds one wrapper per stored reference, in stored order. get_Contains returns this array
     * itself, and set_Contains stores the caller's array.
     */
    private SADirectiveBase[] m_Contains;

    /**
     * object must be non-null, because its UID and class name are read here.
     */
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
            // The flag is cleared before init runs, so init reads the values again instead of
            // returning early.
            p_was_read = false;
            p_obj.clean();
            init();
        }
    }

    /**
     * With clean false the cached object data is kept and only this wrapper reloads on next
     * access; true also clears the object cache.
     */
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
        // Every getter and setter runs this first.
        if (p_obj == null || p_obj.is_valid() == false) {
            String errorMsg = "[ch.cern.tdaq.cassandra.schema.SADirectiveSet_Impl.check_validity()]: object " + p_uid
                    + "@" + p_class_name + " is not valid";
            if (config.Configuration.is_debug()) {
                System.err.println("DEBUG: " + errorMsg);
            }
            throw new config.NotValidException(errorMsg);
        }
    }

    private void init() throws config.NotFoundException, config.NotValidException, config.SystemException {
        synchronized (p_db) {
            check_validity();
            // Checked again inside the lock: a getter can see false, then wait while another
            // thread finishes init, and this check stops a second read.
            if (p_was_read == false) {

                m_description = (java.lang.String) p_db.convert(p_obj.get_string("description"), p_obj, "description");
                {
                    config.ConfigObject[] ids;
                    ids = p_obj.get_objects("Contains");
                    // An empty relationship gives a zero-length array, which print reports as
                    // "Contains value is empty".
                    m_Contains = new ch.cern.tdaq.cassandra.schema.SADirectiveBase[ids.length];
                    for (int i = 0; i < ids.length; ++i)
                        m_Contains[i] = ch.cern.tdaq.cassandra.schema.SADirectiveBase_Helper.get(p_db, ids[i]);
                }
                // Set only after both values are read, so an exception partway leaves the flag
                // false and the next access tries again.
                p_was_read = true;
            }
        }
    }

    /**
     * The SADirectiveSet description.
     *
     * @return The SADirectiveSet description
     */

    public java.lang.String get_description() {
        check_validity();
        if (p_was_read == false)
            init();
        return m_description;
    }

    /**
     * The SADirectiveSet description.
     *
     * @param description The SADirectiveSet description
     */

    public void set_description(java.lang.String description) {
        synchronized (p_db) {
            check_validity();
            p_obj.clean();
            p_obj.set_string("description", description);
            // p_was_read is left as it is, so if init has not yet run, the next getter still reads
            // every value from the object and replaces this one.
            m_description = description;
        }
    }

    /**
     * SADirectiveBase objects.
     *
     * @return SADirectiveBase objects
     */

    public ch.cern.tdaq.cassandra.schema.SADirectiveBase[] get_Contains() {
        check_validity();
        if (p_was_read == false)
            init();
        return m_Contains;
    }

    /**
     * SADirectiveBase objects.
     *
     * @param Contains SADirectiveBase objects
     */

    public void set_Contains(ch.cern.tdaq.cassandra.schema.SADirectiveBase[] Contains) {
        synchronized (p_db) {
            check_validity();
            p_obj.clean();
            // A null array fails on length, and a null element fails on config_object(), both
            // before set_objects is reached.
            config.ConfigObject[] ids = new config.ConfigObject[Contains.length];
            for (int i = 0; i < ids.length; ++i)
                ids[i] = Contains[i].config_object();
            p_obj.set_objects("Contains", ids);
            m_Contains = Contains;
        }
    }

    public config.ConfigObject config_object() {
        return p_obj;
    }

    public config.Configuration configuration_object() {
        return p_db;
    }

    public SADirectiveSet_Impl() {
        p_obj = null;
    }

    public SADirectiveSet_Impl(config.Configuration database, config.ConfigObject object) {
        init_config_params(database, object);
    }

    public void print(java.lang.String indent_string) {
        System.out.println(indent_string + "ch.cern.tdaq.cassandra.schema SADirectiveSet object:");
        // Holding the lock for the whole dump keeps the getters' cached values from changing
        // between lines. Each get_Contains call returns the same cached array.
        synchronized (p_db) {
            System.out.println(indent_string + "  id: '" + UID() + "', class name: '" + class_name() + "'");
            System.out.println(indent_string + "  description: " + get_description());
            if (get_Contains().length > 0) {
                System.out.print(indent_string + "  " + get_Contains().length + " object(s) in Contains : ");
                for (int i = 0; i < get_Contains().length; ++i) {
                    if (i != 0)
                        System.out.print(", ");
                    System.out.print("\"" + get_Contains()[i].UID() + "@" + get_Contains()[i].class_name() + "\"");
                }
                System.out.println("");
            } else
                System.out.println(indent_string + "  Contains value is empty");
        }
    }

    /**
     * Acts on the database that is passed in, not on p_db.
     */
    public void destroy(config.Configuration database) {
        database.destroy(config_object());
    }

}
