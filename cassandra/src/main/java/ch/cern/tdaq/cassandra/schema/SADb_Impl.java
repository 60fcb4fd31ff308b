/*
 * Lazily cached wrapper for one object with a single string attribute. The first get_format reads
 * the raw value, passes it through db.convert and caches the result until update or unread clears
 * p_was_read. set_format writes to the object and to the cache directly.
 */
package ch.cern.tdaq.cassandra.schema;

import config.NotValidException;

class SADb_Impl implements SADb
{
	private config.Configuration	p_db;
	private config.ConfigObject		p_obj;

	private boolean					p_was_read;
	private java.lang.String		p_uid;
	private java.lang.String		p_class_name;

	/**
	 * Throws NotValidException when no object is bound or the bound object is no longer valid.
	 */
	private void check_validity() {
		if(p_obj == null || !p_obj.is_valid()) {
			String p = "[ch.cern.tdaq.cassandra.schema.SADb_Impl.check_validity()]: object " + p_uid + "@" + p_class_name + " is not valid";
			if(config.Configuration.is_debug() == true) {
				System.err.println("DEBUG: " + p);
			}
			throw new NotValidException(p);
		}
	}

	public SADb_Impl() {
		p_obj = null;
	}

	public SADb_Impl(config.Configuration db, config.ConfigObject obj) {
		init_config_params(db, obj);
	}

	public void init_config_params(config.Configuration db, config.ConfigObject obj)
	{
		p_db = db; p_obj = obj;
		p_was_read = false;
		p_uid = p_obj.UID();
		p_class_name = p_obj.class_name();
	}

	public java.lang.String UID() { return p_uid; }

	public java.lang.String class_name() { return p_class_name; }

	/**
	 * Reads again at once instead of waiting for the next getter.
	 */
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
			// Checked again under the lock so that concurrent first reads run the read only once.
			if(p_was_read == true) return;

			m_format = p_obj.get_string("format");
			m_format = (java.lang.String)p_db.convert(m_format, p_obj, "format");
			p_was_read = true;
		}
	}

	private java.lang.String m_format;

	public java.lang.String get_format()
	{
		check_validity();
		if(!p_was_read)init();
		return m_format;
	}

	/**
	 * Caches val as given, because convert is applied only on the read path in init; a getter
	 * after this returns val until the next reread.
	 */
	public void set_format(java.lang.String val)
	{
		synchronized(p_db) {
			check_validity();
			p_obj.clean();
			p_obj.set_string("format", val);
			m_format = val;
		}
	}

	public config.ConfigObject config_object() { return p_obj; }

	public config.Configuration configuration_object() { return p_db; }

	public void print(java.lang.String s)
	{
		System.out.println(s + "ch.cern.tdaq.cassandra.schema SADb object:");
		synchronized(p_db) {
			System.out.println(s + "  id: '" + UID() + "', class name: '" + class_name() + "'");
	
			System.out.println(s + "  format: " + get_format()); 

		}
	}

	public void destroy(config.Configuration db) { db.destroy(config_object()); }

}
