/*
 * Wraps one SAErs configuration object and caches its qualifiers list and severity string. Binding
 * through the constructor or init_config_params marks the cache unread, and the first getter runs
 * init, which reads both attributes, converts them through p_db under its lock and sets
 * p_was_read. Setters clean the object, write the new value and cache it as given, while update
 * re-reads at once and unread only clears the flag. check_validity guards every access and throws
 * NotValidException when no object is bound or the object is invalid.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.NotValidException;
import config.SystemException;

class SAErs_Impl
    implements SAErs
{
    private Configuration p_db;
    private ConfigObject  p_obj;
    /**
     * Tells the getters whether m_qualifiers and m_severity hold values read from p_obj.
     */
    private boolean       p_was_read;
    /**
     * Kept apart from p_obj so the error message still names the object after it becomes invalid.
     */
    private String        p_uid;
    private String        p_class_name;
    private String[]      m_qualifiers;
    private String        m_severity;

    /**
     * With p_obj null, any getter or setter fails in check_validity until init_config_params is
     * called.
     */
    public SAErs_Impl ( ) { p_obj = null; }

    public SAErs_Impl (Configuration db, ConfigObject obj) {
        init_config_params(db,obj);
    }

    /**
     * Needs a non-null obj, since UID and class_name are read from it straight away.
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
            // Cleared first; otherwise init would see the old flag and skip the re-read.
            p_was_read = false;
            p_obj.clean();
            init();
        }
    }

    /**
     * Marks the cache stale without reading; clean also cleans the underlying object.
     */
    public void unread (boolean clean) {
        p_was_read = false;
        if (clean) p_obj.clean();
    }

    private void check_validity (){
        if (p_obj == null || p_obj.is_valid() == false){
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("[");
	    // Gives, for uid q1 of class SAErs,
	    // "[ch.cern.tdaq.cassandra.schema.SAErs_Impl.check_validity()]: object q1@SAErs is not
	    // valid"; a null uid or class name prints as "null".
	    buffer.append("ch.cern.tdaq.cassandra.schema.SAErs_Impl.check_validity()");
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
            // Validity is checked even when the cache is filled, so a stale object never returns
            // cached values.
            check_validity();
            if (p_was_read) return;
            m_qualifiers = p_obj.get_strings("qualifiers");
            // Converts each qualifier separately and stores the result back into the same array
            // slot.
            for (int i=0; i<m_qualifiers.length; i++) {
                m_qualifiers[i] = (String)p_db.convert(m_qualifiers[i], p_obj, "qualifiers");
            }
            m_severity = p_obj.get_string("severity");
            m_severity = (String)p_db.convert(m_severity, p_obj, "severity");

            // Only reached when every read and conversion succeeded, so a thrown exception leaves
            // the cache marked unread.
            p_was_read = true;
        }
    }

    public String[] get_qualifiers ( ) { check_validity(); if (!p_was_read) init(); return m_qualifiers; }
    public void set_qualifiers (String[] v){ synchronized(p_db) {
                check_validity();
                // The new value is stored unconverted; the next full init replaces it with the
                // converted value read back from the object.
                p_obj.clean();
                p_obj.set_strings("qualifiers", v);
                m_qualifiers = v;
           }   }
    public String get_severity ( ) { check_validity(); if (!p_was_read) init(); return m_severity; }
    public void set_severity (String v){ synchronized(p_db) {
                check_validity();
                p_obj.clean();
                p_obj.set_string("severity", v);
                m_severity = v;
           }   }

    public ConfigObject config_object() { return p_obj; }
    public Configuration configuration_object() { return p_db; }

    public void print (String spaces){
        System.out.println(spaces + (new StringBuffer()).append("ch.cern.tdaq.cassandra.schema").append(" SAErs object:").toString());
        synchronized(p_db) {
            System.out.println(spaces + (new StringBuffer()).append("  id: '").append(UID()).append("', class name: '").append(class_name()).append("'").toString());
            // get_qualifiers is called again for the length test, the count and each element, and
            // each call checks validity.
            if (get_qualifiers().length > 0){
                System.out.print(spaces + (new StringBuffer()).append("  ").append(get_qualifiers().length).append(" value(s) in qualifiers : ").toString());
                for (int i=0; i<get_qualifiers().length; i++){ if (i != 0) System.out.print(", ");
                    System.out.print(get_qualifiers()[i]);
                }
                System.out.println("");
            } else
                System.out.println(spaces + "  qualifiers value is empty");
            System.out.println(spaces + "  severity: " + get_severity());
        }
    }

    /**
     * Uses the db parameter rather than p_db to destroy the bound object.
     */
    public void destroy (Configuration db) { db.destroy(config_object()); }
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
