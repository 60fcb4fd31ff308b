/*
 * Static factory and cache front for SADirectiveBase wrappers. Every entry point ends in get(db,
 * conf), which returns the wrapper already held in db under "SADirectiveBase" and the UID, or
 * builds and adds one. The directive lists read by SAConfig_Impl are wrapped here.
 */
package ch.cern.tdaq.cassandra.schema;

public class SADirectiveBase_Helper
{
	static public SADirectiveBase get(config.Configuration db, config.ConfigObject conf)
	{
		if(conf == null) return null;
		SADirectiveBase_Impl obj;
		synchronized (db) {
			if((obj = (SADirectiveBase_Impl)db.get("SADirectiveBase", conf)) == null) {
				obj = new SADirectiveBase_Impl(db, conf);
				db.add("SADirectiveBase", conf.UID(), obj);
			}
		}
		return obj;
	}
	@Deprecated
	static public SADirectiveBase cast(config.Configuration db, config.DalObject o)
	{
		return cast(o);
	}
	/**
	 * Works on any wrapper whose class try_cast accepts as SADirectiveBase and returns a base view
	 * over the same config object; otherwise it returns null.
	 */
	static public SADirectiveBase cast(config.DalObject o)
	{
		if(o == null) return null;
		synchronized(o.configuration_object()) {
			if(!o.configuration_object().try_cast(o.class_name(), "SADirectiveBase")) return null; 
			SADirectiveBase_Impl obj;
			if((obj = (SADirectiveBase_Impl)o.configuration_object().get("SADirectiveBase", o.UID())) == null) {
				obj = (SADirectiveBase_Impl)get(o.configuration_object(), o.config_object());
			}
			return obj;
		}
	}
	static public SADirectiveBase get(config.Configuration db, java.lang.String id)
	{
		synchronized(db) {
			SADirectiveBase obj = (SADirectiveBase)db.get("SADirectiveBase", id);
			if(obj != null) return obj;
			else {
				config.ConfigObject conf = db.get_object("SADirectiveBase", id);
				return get(db, conf);
			}
		}
	}
	/**
	 * One wrapper per match, in the same order; zero matches give a zero-length array.
	 */
	static public SADirectiveBase[] get(config.Configuration db, config.Query query)
	{
		synchronized(db) {
			config.ConfigObject[] conf = db.get_objects("SADirectiveBase", query);
			SADirectiveBase[] obj = new SADirectiveBase[conf.length];
			for(int i = 0; i < conf.length; i++)
				obj[i] = get(db, conf[i]);
			return obj;
		}
	}
	/**
	 * Creates the object through db, then wraps it via get so it enters the cache like any
	 * looked-up object.
	 */
	static public SADirectiveBase create(config.Configuration db, java.lang.String at, java.lang.String id)
	{
		return get(db, db.create(at, "SADirectiveBase", id));
	}
	static public SADirectiveBase create(config.Configuration db, config.DalObject obj, java.lang.String id)
	{
		return get(db, db.create(obj.config_object(), "SADirectiveBase", id));
	}
}
