/*
 * Wraps configuration objects of class SAInitialStatementSet in SAInitialStatementSet_Impl
 * instances and registers each one in the Configuration under that class name and the object's
 * UID. Lookups by id, by query, by cast and after create all end in get(db, obj), so each path
 * reuses a registered wrapper when one is found.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.DalObject;
import config.Query;

public class SAInitialStatementSet_Helper
{
/**
 * Returns null for a null object. Otherwise the registry lookup and the add happen under one lock
 * on db, so two threads cannot both build and register a wrapper for the same object.
 */
public static SAInitialStatementSet get(Configuration db, ConfigObject obj) {
if(obj == null) return null;
SAInitialStatementSet_Impl _p = null;
synchronized(db) {
if((_p = (SAInitialStatementSet_Impl)db.get("SAInitialStatementSet", obj)) == null)
	db.add("SAInitialStatementSet", obj.UID(), (_p = new SAInitialStatementSet_Impl(db, obj)));
}
return _p;
}

@Deprecated
public static SAInitialStatementSet cast(Configuration db, DalObject obj) { return cast(obj); }
/**
 * Returns null when obj is null or try_cast rejects its class as an SAInitialStatementSet.
 * Otherwise it reuses the wrapper registered under the UID, or builds one from the underlying
 * ConfigObject.
 */
public static SAInitialStatementSet cast(DalObject obj)
{
if(obj == null) return null;
SAInitialStatementSet_Impl _p = null;
synchronized(obj.configuration_object()) {
	if(obj == null || obj.configuration_object().try_cast(obj.class_name(), "SAInitialStatementSet") == false) return null;
	if((_p = (SAInitialStatementSet_Impl)obj.configuration_object().get("SAInitialStatementSet", obj.UID())) == null)
		return get(obj.configuration_object(), obj.config_object());
}
return _p;
}

public static SAInitialStatementSet get(Configuration db, String id) {
SAInitialStatementSet _p = null;
synchronized(db) {
	if((_p = (SAInitialStatementSet)db.get("SAInitialStatementSet", id)) != null) return _p;
	_p = get(db, db.get_object("SAInitialStatementSet", id));
}
return _p;
}


public static SAInitialStatementSet[] get(Configuration db, Query query) {
SAInitialStatementSet[] _p = null;
synchronized(db) {
	ConfigObject[] objects = db.get_objects("SAInitialStatementSet", query);
	_p = new SAInitialStatementSet[objects.length];
	for(int i = 0; i < objects.length; i++) _p[i] = get(db, objects[i]);
}
return _p;
}


public static SAInitialStatementSet create(Configuration db, String base, String id) {
return get(db, db.create(base, "SAInitialStatementSet", id));
}


public static SAInitialStatementSet create(Configuration db, DalObject base, String id) {
return get(db, db.create(base.config_object(), "SAInitialStatementSet", id));
}

}
