/*
 * Static factory and cache front for SADb wrappers; each lookup, cast, query and create goes
 * through get(db, conf), which reuses or registers the wrapper kept in db under "SADb" and the
 * UID.
 */
package ch.cern.tdaq.cassandra.schema;

public class SADb_Helper
{
	static public SADb get(config.Configuration db, config.ConfigObject conf)
	{
		if(conf == null) return null;
		SADb_Impl obj;
		synchronized (db) {
			if((obj = (SADb_Impl)db.get("SADb", conf)) == null) {
				obj = new SADb_Impl(db, conf);
				db.add("SADb", conf.UID(), obj);
			}
		}
		return obj;
	}
	@Deprecated
	static public SADb cast(config.Configuration db, config.DalObject o)
	{
		return cast(o);
	}
	/**
	 * Null input gives null, and so does a class that try_cast rejects for SADb; the cache is
	 * checked by UID before a wrapper is built.
	 */
	static public SADb cast(config.DalObject o)
	{
		if(o == null) return null;
		synchronized(o.configuration_object()) {
			if(!o.configuration_object().try_cast(o.class_name(), "SADb")) return null; 
			SADb_Impl obj;
			if((obj = (SADb_Impl)o.configuration_object().get("SADb", o.UID())) == null) {
				obj = (SADb_Impl)get(o.configuration_object(), o.config_object());
			}
			return obj;
		}
	}
	/**
	 * A cache hit returns at once; otherwise the object is fetched by id and wrapped, and a null
	 * fetch result becomes a null return.
	 */
	static public SADb get(config.Configuration db, java.lang.String id)
	{
		synchronized(db) {
			SADb obj = (SADb)db.get("SADb", id);
			if(obj != null) return obj;
			else {
				config.ConfigObject conf = db.get_object("SADb", id);
				return get(db, conf);
			}
		}
	}
	static public SADb[] get(config.Configuration db, config.Query query)
	{
		synchronized(db) {
			config.ConfigObject[] conf = db.get_objects("SADb", query);
			SADb[] obj = new SADb[conf.length];
			for(int i = 0; i < conf.length; i++)
				obj[i] = get(db, conf[i]);
			return obj;
		}
	}
	static public SADb create(config.Configuration db, java.lang.String at, java.lang.String id)
	{
		return get(db, db.create(at, "SADb", id));
	}
	static public SADb create(config.Configuration db, config.DalObject obj, java.lang.String id)
	{
		return get(db, db.create(obj.config_object(), "SADb", id));
	}
}
