/*
 * Static factory and cache front for SAConfig wrappers. Every path ends in get(db, conf), which
 * reuses the wrapper stored in db under "SAConfig" and the UID, or builds and stores a new one.
 */
package ch.cern.tdaq.cassandra.schema;

public class SAConfig_Helper
{
	/**
	 * Returns null for a null conf. The lookup and the add share one lock on db, so two callers of
	 * this method never both build a wrapper for one object.
	 */
	static public SAConfig get(config.Configuration db, config.ConfigObject conf)
	{
		if(conf == null) return null;
		SAConfig_Impl obj;
		synchronized (db) {
			if((obj = (SAConfig_Impl)db.get("SAConfig", conf)) == null) {
				obj = new SAConfig_Impl(db, conf);
				db.add("SAConfig", conf.UID(), obj);
			}
		}
		return obj;
	}
	@Deprecated
	static public SAConfig cast(config.Configuration db, config.DalObject o)
	{
		return cast(o);
	}
	/**
	 * Returns null for null input or when try_cast rejects the class; otherwise it reuses the
	 * cached wrapper by UID or falls back to get.
	 */
	static public SAConfig cast(config.DalObject o)
	{
		if(o == null) return null;
		synchronized(o.configuration_object()) {
			if(!o.configuration_object().try_cast(o.class_name(), "SAConfig")) return null; 
			SAConfig_Impl obj;
			if((obj = (SAConfig_Impl)o.configuration_object().get("SAConfig", o.UID())) == null) {
				obj = (SAConfig_Impl)get(o.configuration_object(), o.config_object());
			}
			return obj;
		}
	}
	static public SAConfig get(config.Configuration db, java.lang.String id)
	{
		synchronized(db) {
			SAConfig obj = (SAConfig)db.get("SAConfig", id);
			if(obj != null) return obj;
			else {
				config.ConfigObject conf = db.get_object("SAConfig", id);
				return get(db, conf);
			}
		}
	}
	/**
	 * The result keeps the length and order of the query's matches; no matches give an empty
	 * array.
	 */
	static public SAConfig[] get(config.Configuration db, config.Query query)
	{
		synchronized(db) {
			config.ConfigObject[] conf = db.get_objects("SAConfig", query);
			SAConfig[] obj = new SAConfig[conf.length];
			for(int i = 0; i < conf.length; i++)
				obj[i] = get(db, conf[i]);
			return obj;
		}
	}
	static public SAConfig create(config.Configuration db, java.lang.String at, java.lang.String id)
	{
		return get(db, db.create(at, "SAConfig", id));
	}
	static public SAConfig create(config.Configuration db, config.DalObject obj, java.lang.String id)
	{
		return get(db, db.create(obj.config_object(), "SAConfig", id));
	}
}
