/*
 * Wraps one SAFile configuration object and caches its append flag, partition and severity.
 * Binding marks the cache unread, and the first getter calls init, which reads all three
 * attributes under p_db's lock, passes the two strings through p_db.convert and sets p_was_read.
 * Setters clean the object, write the value through and cache it as given, while update and unread
 * clear the flag so the next read goes back to the object. check_validity runs first in every
 * accessor and throws NotValidException for an unbound or invalid object.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.NotValidException;
import config.SystemException;

class SAFile_Impl
    implements SAFile
{
    private Configuration p_db;
    private ConfigObject  p_obj;
    /**
     * Set by a complete init; cleared on binding, update and unread.
     */
    private boolean       p_was_read;
    private String        p_uid;
    private String        p_class_name;
    private boolean       m_append;
    private String        m_partition;
    private String        m_severity;

    /**
     * Until init_config_params is called, p_obj stays null and every accessor throws
     * NotValidException.
     */
    public SAFile_Impl ( ) { p_obj = null; }

    public SAFile_Impl (Configuration db, ConfigObject obj) {
        init_config_params(db,obj);
    }

    /**
     * obj must not be null, as its UID and class name are taken here.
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
            // The flag must be false before init, or init returns without reading.
            p_was_read = false;
            p_obj.clean();
            init();
        }
    }

    /**
     * Clears the flag so the next getter re-reads every attribute; with clean set, p_obj.clean()
     * is called first.
     */
    public void unread (boolean clean) {
        p_was_read = false;
        if (clean) p_obj.clean();
    }

    private void check_validity (){
        if (p_obj == null || p_obj.is_valid() == false){
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("[");
	    // For uid f1 of class SAFile:
	    // "[ch.cern.tdaq.cassandra.schema.SAFile_Impl.check_validity()]: object f1@SAFile is not
	    // valid".
	    buffer.append("ch.cern.tdaq.cassandra.schema.SAFile_Impl.check_validity()");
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
            if (p_was_read) return;
            // The boolean is stored as read, without a convert step.
            m_append = p_obj.get_bool("append");

            m_partition = p_obj.get_string("partition");
            m_partition = (String)p_db.convert(m_partition, p_obj, "partition");
            m_severity = p_obj.get_string("severity");
            m_severity = (String)p_db.convert(m_severity, p_obj, "severity");

            // Left false if any read or conversion throws, so a later getter tries again.
            p_was_read = true;
        }
    }

    public boolean get_append ( ) { check_validity(); if (!p_was_read) init(); return m_append; }
    public void set_append (boolean v){ synchronized(p_db) {
                check_validity();
                // The cached value is v unconverted, until a later full init reads back and
                // converts the stored value.
                p_obj.clean();
                p_obj.set_bool("append",v);
                m_append = v;
           }   }
    public String get_partition ( ) { check_validity(); if (!p_was_read) init(); return m_partition; }
    public void set_partition (String v){ synchronized(p_db) {
                check_validity();
                p_obj.clean();
                p_obj.set_string("partition", v);
                m_partition = v;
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
        System.out.println(spaces + (new StringBuffer()).append("ch.cern.tdaq.cassandra.schema").append(" SAFile object:").toString());
        synchronized(p_db) {
            System.out.println(spaces + (new StringBuffer()).append("  id: '").append(UID()).append("', class name: '").append(class_name()).append("'").toString());
            // Prints, for example, "  append: true" after the given indent.
            System.out.println(spaces + "  append: " + get_append());
            System.out.println(spaces + (new StringBuffer()).append("  partition: ").append(get_partition()).toString());
            System.out.println(spaces + "  severity: " + get_severity());
        }
    }

    /**
     * The object is destroyed through the supplied db, not p_db.
     */
    public void destroy (Configuration db) { db.destroy(config_object()); }
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
