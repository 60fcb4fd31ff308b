/*
 * Lazily cached wrapper around one configuration object that holds two relation lists. Getters
 * check validity, and on first use init reads both relations and wraps each element through its
 * helper before setting p_was_read. Setters write the new list straight to the object and replace
 * the cache. update and unread clear the flag so the next read fetches again; init, update and the
 * setters lock on the Configuration, the same monitor the helpers use.
 */
package ch.cern.tdaq.cassandra.schema;

import config.NotValidException;

class SAConfig_Impl implements SAConfig
{
	private config.Configuration	p_db;
	private config.ConfigObject		p_obj;

	/**
	 * False until init has filled both arrays; update and unread clear it to force a reread.
	 */
	private boolean					p_was_read;
	private java.lang.String		p_uid;
	private java.lang.String		p_class_name;

	private SAInitialStatementBase[]  m_initialstatements;
	private SADirectiveBase[]  m_directives;

	/**
	 * Throws NotValidException when the no-argument constructor was used without
	 * init_config_params, or when the object reports itself invalid; in debug mode the message
	 * also goes to stderr.
	 */
	private void check_validity() {
		if(p_obj == null || !p_obj.is_valid()) {
			String p = "[ch.cern.tdaq.cassandra.schema.SAConfig_Impl.check_validity()]: object " + p_uid + "@" + p_class_name + " is not valid";
			if(config.Configuration.is_debug() == true) {
				System.err.println("DEBUG: " + p);
			}
			throw new NotValidException(p);
		}
	}

	public SAConfig_Impl() {
		p_obj = null;
	}

	public SAConfig_Impl(config.Configuration db, config.ConfigObject obj) {
		init_config_params(db, obj);
	}

	/**
	 * Must run before any other method on an instance from the no-argument constructor. UID and
	 * class name are copied here so the validity error can still name the object.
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
	 * Only marks the cache stale; the next getter rereads. With clean set the underlying
	 * object cache is cleaned too.
	 */
	public void unread(boolean clean) {
		p_was_read = false; if(clean == true)p_obj.clean();
	}

	private void init() throws config.NotFoundException, config.NotValidException, config.SystemException
	{
		synchronized(p_db) {
			check_validity();
			// Second check under the lock: another thread may have finished the read after this
			// caller saw the flag false.
			if(p_was_read == true) return;

			// Example: an object with two initialstatements gives an array of length 2, each slot
			// holding the shared wrapper from SAInitialStatementBase_Helper.get.
			config.ConfigObject[] initialstatements = p_obj.get_objects("initialstatements");
			m_initialstatements = new SAInitialStatementBase[initialstatements.length];
			for(int i = 0; i < initialstatements.length; i++)
				m_initialstatements[i] = SAInitialStatementBase_Helper.get(p_db, initialstatements[i]);

			config.ConfigObject[] directives = p_obj.get_objects("directives");
			m_directives = new SADirectiveBase[directives.length];
			for(int i = 0; i < directives.length; i++)
				m_directives[i] = SADirectiveBase_Helper.get(p_db, directives[i]);

			// Set last, so an exception from either read leaves the flag false and the next getter
			// tries again.
			p_was_read = true;
		}
	}

	public SAInitialStatementBase[] get_initialstatements()
	{
		check_validity();
		if(!p_was_read)init();
		return m_initialstatements;
	}

	public void set_initialstatements(SAInitialStatementBase[] val)
	{
		synchronized(p_db) {
			check_validity();
			p_obj.clean();
			// A null val throws NullPointerException before set_objects runs; each element
			// contributes its own config object, in order.
			config.ConfigObject[] initialstatements = new  config.ConfigObject[val.length];
			for(int i = 0; i < val.length; i++) initialstatements[i] = val[i].config_object();
			p_obj.set_objects("initialstatements", initialstatements);
			m_initialstatements = val;
		}
	}

	public SADirectiveBase[] get_directives()
	{
		check_validity();
		if(!p_was_read)init();
		return m_directives;
	}

	public void set_directives(SADirectiveBase[] val)
	{
		synchronized(p_db) {
			check_validity();
			p_obj.clean();
			config.ConfigObject[] directives = new  config.ConfigObject[val.length];
			for(int i = 0; i < val.length; i++) directives[i] = val[i].config_object();
			p_obj.set_objects("directives", directives);
			m_directives = val;
		}
	}

	public config.ConfigObject config_object() { return p_obj; }

	public config.Configuration configuration_object() { return p_db; }

	/**
	 * Prints a header and an id line, then each list as comma-separated UID@class pairs, or a
	 * "value is empty" line when the list has no elements.
	 */
	public void print(java.lang.String s)
	{
		System.out.println(s + "ch.cern.tdaq.cassandra.schema SAConfig object:");
		synchronized(p_db) {
			System.out.println(s + "  id: '" + UID() + "', class name: '" + class_name() + "'");
	
			if(get_initialstatements().length >0) {
				System.out.print(s + "  " + get_initialstatements().length + " object(s) in initialstatements : ");
				for(int i = 0; i < get_initialstatements().length; i++) {
					if(i != 0) System.out.print(", "); System.out.print("\"" + get_initialstatements()[i].UID() + "@" + get_initialstatements()[i].class_name() + "\"");
				}
				System.out.println("");
			} else {
				System.out.println(s + "  initialstatements value is empty");
			}

			if(get_directives().length >0) {
				System.out.print(s + "  " + get_directives().length + " object(s) in directives : ");
				for(int i = 0; i < get_directives().length; i++) {
					if(i != 0) System.out.print(", "); System.out.print("\"" + get_directives()[i].UID() + "@" + get_directives()[i].class_name() + "\"");
				}
				System.out.println("");
			} else {
				System.out.println(s + "  directives value is empty");
			}

		}
	}

	public void destroy(config.Configuration db) { db.destroy(config_object()); }

}
