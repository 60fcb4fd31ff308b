/*
 * Lazily cached wrapper for one directive object's description string. get_description checks
 * validity, then reads and converts the value through db on first use and caches it.
 * set_description writes through and replaces the cache; update reads again at once, and unread
 * only clears the flag.
 */
package ch.cern.tdaq.cassandra.schema;

import config.NotValidException;

class SADirectiveBase_Impl implements SADirectiveBase
{
	private config.Configuration	p_db;
	private config.ConfigObject		p_obj;

	private boolean					p_was_read;
	private java.lang.String		p_uid;
	private java.lang.String		p_class_name;

	/**
	 * Runs before every read or write, so an unbound or invalid object fails with
	 * NotValidException instead of returning cached text.
	 */
	private void check_validity() {
		if(p_obj == null || !p_obj.is_valid()) {
			String p = "[ch.cern.tdaq.cassandra.schema.SADirectiveBase_Impl.check_validity()]: object " + p_uid + "@" + p_class_name + " is not valid";
			if(config.Configuration.is_debug() == true) {
				System.err.println("DEBUG: " + p);
			}
			throw new NotValidException(p);
		}
	}

	public SADirectiveBase_Impl() {
		p_obj = null;
	}

	public SADirectiveBase_Impl(config.Configuration db, config.ConfigObject obj) {
		init_config_params(db, obj);
	}

	/**
	 * p_uid and p_class_name are copied here so the validity error message can still name the
	 * object.
	 */
	public void init_config_params(config.Configuration db, config.ConfigObject obj)
	{
		p_db = db; p_obj = obj;
		p_was_read = false;
		p_uid = p_obj.UID();
		p_class_name = p_obj.class_name();
	}

	public java.lang.String UID() { return p_uid; }

	public java.lang.String class_name() { return p_class_name; }

	public void update() {
		synchronized(p_db) {
			p_was_read = false; p_obj.clean(); init();
		}
	}

	/**
	 * Marks the cache stale; clean also cleans the underlying object cache.
	 */
	public void unread(boolean clean) {
		p_was_read = false; if(clean == true)p_obj.clean();
	}

	private void init() throws config.NotFoundException, config.NotValidException, config.SystemException
	{
		synchronized(p_db) {
			check_validity();
			if(p_was_read == true) return;

			// Reads the raw string first, then applies db.convert with the object and attribute
			// name; only the converted value is kept.
			m_description = p_obj.get_string("description");
			m_description = (java.lang.String)p_db.convert(m_description, p_obj, "description");
			p_was_read = true;
		}
	}

	private java.lang.String m_description;

	public java.lang.String get_description()
	{
		check_validity();
		if(!p_was_read)init();
		return m_description;
	}

	/**
	 * Cleans the object's cache before writing; val is cached without conversion.
	 */
	public void set_description(java.lang.String val)
	{
		synchronized(p_db) {
			check_validity();
			p_obj.clean();
			p_obj.set_string("description", val);
			m_description = val;
		}
	}

	public config.ConfigObject config_object() { return p_obj; }

	public config.Configuration configuration_object() { return p_db; }

	/**
	 * The prefix s starts each line, and the getter may trigger the first read.
	 */
	public void print(java.lang.String s)
	{
		System.out.println(s + "ch.cern.tdaq.cassandra.schema SADirectiveBase object:");
		synchronized(p_db) {
			System.out.println(s + "  id: '" + UID() + "', class name: '" + class_name() + "'");
	
			System.out.println(s + "  description: " + get_description()); 

		}
	}

	public void destroy(config.Configuration db) { db.destroy(config_object()); }

}
