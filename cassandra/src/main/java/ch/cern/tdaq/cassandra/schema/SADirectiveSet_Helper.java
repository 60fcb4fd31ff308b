/*
 * Static factory and cache front for SADirectiveSet wrappers, keyed in db by "SADirectiveSet" and
 * the UID. Lookup by id, by query, cast and create all end in get(db, conf).
 */
package ch.cern.tdaq.cassandra.schema;

public class SADirectiveSet_Helper
{
	/**
	 * A null conf gives null. Lookup and registration share one lock on db, so callers of this
	 * method never build two wrappers for one object.
	 */
	static public SADirectiveSet get(config.Configuration db, config.ConfigObject conf)
	{
		if(conf == null) return null;
		SADirectiveSet_Impl obj;
		synchronized (db) {
			if((obj = (SADirectiveSet_Impl)db.get("SADirectiveSet", conf)) == null) {
				obj = new SADirectiveSet_Impl(db, conf);
				db.add("SADirectiveSet", conf.UID(), obj);
			}
		}
		return obj;
	}
	@Deprecated
	static public SADirectiveSet cast(config.Configuration db, config.DalObject o)
	{
		return cast(o);
	}
	/**
	 * Lets a base or other wrapper be viewed as a set when try_cast accepts its class; returns
	 * null for null input or a rejected class.
	 */
	static public SADirectiveSet cast(config.DalObject o)
	{
		if(o == null) return null;
		synchronized(o.configuration_object()) {
			if(!o.configuration_object().try_cast(o.class_name(), "SADirectiveSet")) return null; 
			SADirectiveSet_Impl obj;
			if((obj = (SADirectiveSet_Impl)o.configuration_object().get("SADirectiveSet", o.UID())) == null) {
				obj = (SADirectiveSet_Impl)get(o.configuration_object(), o.config_object());
			}
			return obj;
		}
	}
	/**
	 * Falls back to get_object only on a cache miss.
	 */
	static public SADirectiveSet get(config.Configuration db, java.lang.String id)
	{
		synchronized(db) {
			SADirectiveSet obj = (SADirectiveSet)db.get("SADirectiveSet", id);
			if(obj != null) return obj;
			else {
				config.ConfigObject conf = db.get_object("SADirectiveSet", id);
				return get(db, conf);
			}
		}
	}
	static public SADirectiveSet[] get(config.Configuration db, config.Query query)
	{
		synchronized(db) {
			config.ConfigObject[] conf = db.get_objects("SADirectiveSet", query);
			SADirectiveSet[] obj = new SADirectiveSet[conf.length];
			for(int i = 0; i < conf.length; i++)
				obj[i] = get(db, conf[i]);
			return obj;
		}
	}
	static public SADirectiveSet create(config.Configuration db, java.lang.String at, java.lang.String id)
	{
		return get(db, db.create(at, "SADirectiveSet", id));
	}
	static public SADirectiveSet create(config.Configuration db, config.DalObject obj, java.lang.String id)
	{
		return get(db, db.create(obj.config_object(), "SADirectiveSet", id));
	}
}
