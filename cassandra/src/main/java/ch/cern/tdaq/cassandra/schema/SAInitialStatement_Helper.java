/*
 * Looks up or creates the shared SAInitialStatement_Impl wrapper for a configuration object of
 * class SAInitialStatement, registering it in the Configuration under that class name and the
 * object's UID. Lookups by id, by query, by cast and after create all end in get(db, obj), so
 * every path reuses a registered wrapper when one is found.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.DalObject;
import config.Query;

public class SAInitialStatement_Helper
{
public static SAInitialStatement get(Configuration db, ConfigObject obj) {
if(obj == null) return null;
SAInitialStatement_Impl _p = null;
synchronized(db) {
if((_p = (SAInitialStatement_Impl)db.get("SAInitialStatement", obj)) == null)
	db.add("SAInitialStatement", obj.UID(), (_p = new SAInitialStatement_Impl(db, obj)));
}
return _p;
}

@Deprecated
public static SAInitialStatement cast(Configuration db, DalObject obj) { return cast(obj); }
public static SAInitialStatement cast(DalObject obj)
{
if(obj == null) return null;
SAInitialStatement_Impl _p = null;
synchronized(obj.configuration_object()) {
	if(obj == null || obj.configuration_object().try_cast(obj.class_name(), "SAInitialStatement") == false) return null;
	if((_p = (SAInitialStatement_Impl)obj.configuration_object().get("SAInitialStatement", obj.UID())) == null)
		return get(obj.configuration_object(), obj.config_object());
}
return _p;
}

/**
 * Checks the registry by id first and asks db.get_object for the object only on a miss. A null
 * object from that call gives a null result.
 */
public static SAInitialStatement get(Configuration db, String id) {
SAInitialStatement _p = null;
synchronized(db) {
	if((_p = (SAInitialStatement)db.get("SAInitialStatement", id)) != null) return _p;
	_p = get(db, db.get_object("SAInitialStatement", id));
}
return _p;
}


/**
 * The result has one entry per matched object, and each entry passes through get so that existing
 * wrappers are reused.
 */
public static SAInitialStatement[] get(Configuration db, Query query) {
SAInitialStatement[] _p = null;
synchronized(db) {
	ConfigObject[] objects = db.get_objects("SAInitialStatement", query);
	_p = new SAInitialStatement[objects.length];
	for(int i = 0; i < objects.length; i++) _p[i] = get(db, objects[i]);
}
return _p;
}


public static SAInitialStatement create(Configuration db, String base, String id) {
return get(db, db.create(base, "SAInitialStatement", id));
}


public static SAInitialStatement create(Configuration db, DalObject base, String id) {
return get(db, db.create(base.config_object(), "SAInitialStatement", id));
}

}
