/*
 * Returns the single registered SAListener_Impl wrapper for a configuration object of class
 * SAListener, creating it and registering it under that class name and UID when it is absent.
 * Every entry point funnels into get(db, obj), which does its check and its add under the db lock.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.DalObject;
import config.Query;

public class SAListener_Helper
{
public static SAListener get(Configuration db, ConfigObject obj) {
if(obj == null) return null;
SAListener_Impl _p = null;
synchronized(db) {
if((_p = (SAListener_Impl)db.get("SAListener", obj)) == null)
	db.add("SAListener", obj.UID(), (_p = new SAListener_Impl(db, obj)));
}
return _p;
}

@Deprecated
public static SAListener cast(Configuration db, DalObject obj) { return cast(obj); }
/**
 * Returns null when obj is null or try_cast rejects its class as a SAListener. Otherwise it reuses
 * the registered wrapper or builds one.
 */
public static SAListener cast(DalObject obj)
{
if(obj == null) return null;
SAListener_Impl _p = null;
synchronized(obj.configuration_object()) {
	if(obj == null || obj.configuration_object().try_cast(obj.class_name(), "SAListener") == false) return null;
	if((_p = (SAListener_Impl)obj.configuration_object().get("SAListener", obj.UID())) == null)
		return get(obj.configuration_object(), obj.config_object());
}
return _p;
}

public static SAListener get(Configuration db, String id) {
SAListener _p = null;
synchronized(db) {
	if((_p = (SAListener)db.get("SAListener", id)) != null) return _p;
	_p = get(db, db.get_object("SAListener", id));
}
return _p;
}


public static SAListener[] get(Configuration db, Query query) {
SAListener[] _p = null;
synchronized(db) {
	ConfigObject[] objects = db.get_objects("SAListener", query);
	_p = new SAListener[objects.length];
	for(int i = 0; i < objects.length; i++) _p[i] = get(db, objects[i]);
}
return _p;
}


/**
 * db.create makes the object from base and id, and get then wraps and registers the new
 * ConfigObject.
 */
public static SAListener create(Configuration db, String base, String id) {
return get(db, db.create(base, "SAListener", id));
}


public static SAListener create(Configuration db, DalObject base, String id) {
return get(db, db.create(base.config_object(), "SAListener", id));
}

}
