/*
 * Wraps one SAEmail configuration object and caches its addresses list and severity string after
 * reading them through the Configuration. Construction or init_config_params binds the object and
 * marks the cache unread. The first getter calls init, which reads and converts both attributes
 * under the Configuration's lock and then sets p_was_read. Setters write to the underlying object
 * and keep the value as passed, while update and unread clear the flag so the next read goes back
 * to the object. Every getter and setter first runs check_validity, which throws NotValidException
 * when no object is bound or the object reports itself invalid.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.NotValidException;
import config.SystemException;

class SAEmail_Impl
    implements SAEmail
{
    private Configuration p_db;
    private ConfigObject  p_obj;
    /**
     * True once init has filled both m_ fields; init_config_params, update and unread clear it.
     */
    private boolean       p_was_read;
    /**
     * Copied when the object is bound, so check_validity can name the object in its message.
     */
    private String        p_uid;
    private String        p_class_name;
    private String[]      m_addresses;
    private String        m_severity;

    /**
     * Leaves p_obj null, so every getter and setter throws NotValidException until
     * init_config_params binds an object.
     */
    public SAEmail_Impl ( ) { p_obj = null; }

    public SAEmail_Impl (Configuration db, ConfigObject obj) {
        init_config_params(db,obj);
    }

    /**
     * obj must be non-null, because its UID and class name are read at once.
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
            // Must be cleared before init, because init returns at once while the flag is still
            // set.
            p_was_read = false;
            p_obj.clean();
            init();
        }
    }

    /**
     * Only marks the cache stale; the next getter re-reads it. With clean set, the underlying
     * object is cleaned first.
     */
    public void unread (boolean clean) {
        p_was_read = false;
        if (clean) p_obj.clean();
    }

    /**
     * For uid e1 and class SAEmail the message reads
     * "[ch.cern.tdaq.cassandra.schema.SAEmail_Impl.check_validity()]: object e1@SAEmail is not
     * valid"; with no bound object both parts print as "null".
     */
    private void check_validity (){
        if (p_obj == null || p_obj.is_valid() == false){
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("[");
	    buffer.append("ch.cern.tdaq.cassandra.schema.SAEmail_Impl.check_validity()");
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
            // Runs before the cache test, so an invalidated object throws even when values are
            // already cached.
            check_validity();
            if (p_was_read) return;
            m_addresses = p_obj.get_strings("addresses");
            // Each address is replaced in place in the fetched array by what p_db.convert returns
            // for it under the "addresses" attribute.
            for (int i=0; i<m_addresses.length; i++) {
                m_addresses[i] = (String)p_db.convert(m_addresses[i], p_obj, "addresses");
            }
            m_severity = p_obj.get_string("severity");
            m_severity = (String)p_db.convert(m_severity, p_obj, "severity");

            // Set last, so if a read or conversion throws the flag stays false and the next getter
            // tries again.
            p_was_read = true;
        }
    }

    public String[] get_addresses ( ) { check_validity(); if (!p_was_read) init(); return m_addresses; }
    public void set_addresses (String[] v){ synchronized(p_db) {
                check_validity();
                // The cache keeps v as given, without convert; a later init after unread or update
                // replaces it with the converted stored value.
                p_obj.clean();
                p_obj.set_strings("addresses", v);
                m_addresses = v;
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
        System.out.println(spaces + (new StringBuffer()).append("ch.cern.tdaq.cassandra.schema").append(" SAEmail object:").toString());
        synchronized(p_db) {
            System.out.println(spaces + (new StringBuffer()).append("  id: '").append(UID()).append("', class name: '").append(class_name()).append("'").toString());
            // Each get_addresses call checks validity again; an empty list prints the "value is
            // empty" line instead of a count.
            if (get_addresses().length > 0){
                System.out.print(spaces + (new StringBuffer()).append("  ").append(get_addresses().length).append(" value(s) in addresses : ").toString());
                for (int i=0; i<get_addresses().length; i++){ if (i != 0) System.out.print(", ");
                    System.out.print(get_addresses()[i]);
                }
                System.out.println("");
            } else
                System.out.println(spaces + "  addresses value is empty");
            System.out.println(spaces + "  severity: " + get_severity());
        }
    }

    /**
     * Destroys the bound object through the db argument, not through p_db.
     */
    public void destroy (Configuration db) { db.destroy(config_object()); }
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
