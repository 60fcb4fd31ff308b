/*
 * Wraps one SAInitialStatementBase configuration object and caches its description string. Binding
 * marks the cache unread, and the first getter calls init, which reads the description, converts
 * it through p_db under its lock and sets p_was_read. set_description cleans the object, writes
 * the value and caches it as given, while update re-reads at once and unread only clears the flag.
 * check_validity runs before each access and throws NotValidException when no object is bound or
 * it is invalid.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.NotValidException;
import config.SystemException;

class SAInitialStatementBase_Impl
    implements SAInitialStatementBase
{
    private Configuration p_db;
    private ConfigObject  p_obj;
    /**
     * True once m_description holds a read and converted value.
     */
    private boolean       p_was_read;
    private String        p_uid;
    private String        p_class_name;
    private String        m_description;

    /**
     * p_obj stays null, so get_description and set_description throw NotValidException until an
     * object is bound.
     */
    public SAInitialStatementBase_Impl ( ) { p_obj = null; }

    public SAInitialStatementBase_Impl (Configuration db, ConfigObject obj) {
        init_config_params(db,obj);
    }

    /**
     * obj must be non-null; its UID and class name are copied here for error messages.
     */
    public void init_config_params (Configuration db, ConfigObject obj) {
        p_db = db;
        p_obj = obj;
        p_was_read = false;
        p_uid = p_obj.UID();
        p_class_name = p_obj.class_name();
    }

    public String UID ( ) { return p_uid; }
    public String class_name ( ) { return p_class_name; }

    public void update ( ) {
        synchronized(p_db) {
            // Must be cleared before init, which otherwise returns without reading.
            p_was_read = false;
            p_obj.clean();
            init();
        }
    }

    /**
     * Clears the flag so get_description reads the object again; clean also calls p_obj.clean()
     * first.
     */
    public void unread (boolean clean) {
        p_was_read = false;
        if (clean) p_obj.clean();
    }

    private void check_validity (){
        if (p_obj == null || p_obj.is_valid() == false){
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("[");
	    // Produces, for uid s1,
	    // "[ch.cern.tdaq.cassandra.schema.SAInitialStatementBase_Impl.check_validity()]: object
	    // s1@SAInitialStatementBase is not valid".
	    buffer.append("ch.cern.tdaq.cassandra.schema.SAInitialStatementBase_Impl.check_validity()");
	    buffer.append("]: object ");
	    buffer.append(p_uid);
	    buffer.append("@");
	    buffer.append(p_class_name);
	    buffer.append(" is not valid");
            String msg = buffer.toString();
            if (Configuration.is_debug()) System.err.println("DEBUG: " + msg);
            throw new NotValidException(msg);
        }
    }

    private void init ( ) throws NotFoundException, NotValidException, SystemException
    {
        synchronized(p_db) {
            check_validity();
            // Validity is checked before this test, so a cached value is never returned for an
            // invalid object.
            if (p_was_read) return;
            m_description = p_obj.get_string("description");
            // The stored string is replaced by what p_db.convert returns for the "description"
            // attribute.
            m_description = (String)p_db.convert(m_description, p_obj, "description");

            // Reached only when the read and conversion succeed; after an exception the next
            // getter retries.
            p_was_read = true;
        }
    }

    public String get_description ( ) { check_validity(); if (!p_was_read) init(); return m_description; }
    public void set_description (String v){ synchronized(p_db) {
                check_validity();
                p_obj.clean();
                // The cache keeps v unconverted until a later full init reads the stored value
                // back.
                p_obj.set_string("description", v);
                m_description = v;
           }   }

    public ConfigObject config_object() { return p_obj; }
    public Configuration configuration_object() { return p_db; }

    public void print (String spaces){
        System.out.println(spaces + (new StringBuffer()).append("ch.cern.tdaq.cassandra.schema").append(" SAInitialStatementBase object:").toString());
        synchronized(p_db) {
            System.out.println(spaces + (new StringBuffer()).append("  id: '").append(UID()).append("', class name: '").append(class_name()).append("'").toString());
            // get_description here may trigger the first read and throws if the object is invalid.
            System.out.println(spaces + (new StringBuffer()).append("  description: ").append(get_description()).toString());
        }
    }

    /**
     * Uses the db argument, not p_db, to destroy the bound object.
     */
    public void destroy (Configuration db) { db.destroy(config_object()); }
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
