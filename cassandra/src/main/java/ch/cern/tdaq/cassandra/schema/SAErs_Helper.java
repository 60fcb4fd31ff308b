/*
 * Maps SAErs configuration objects to SAErs_Impl wrappers and reuses the wrapper that db already
 * holds for an object. Each path ends in get(db, ConfigObject), which asks db.get for a wrapper
 * under "SAErs" and otherwise builds one and passes it to db.add keyed by the object's UID. The
 * id, query, cast and create methods obtain ConfigObjects from db and resolve them through that
 * method while holding db's lock.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.DalObject;
import config.Query;

public class SAErs_Helper
{
    public static SAErs get (Configuration db, ConfigObject obj) {
        // A null object gives null rather than a wrapper.
        if (obj == null) return null;

        synchronized(db) {
            SAErs_Impl o = (SAErs_Impl)db.get("SAErs", obj);
            if (o == null) {
                o = new SAErs_Impl(db, obj);
                db.add("SAErs", obj.UID(), o);
            }
            return o;
        }
    }

    @Deprecated
    public static SAErs cast (Configuration db, DalObject dalobj) { return SAErs_Helper.cast(dalobj); }

    public static SAErs cast (DalObject dalobj) {
        if (dalobj == null) return null;

        synchronized(dalobj.configuration_object()) {
            // try_cast decides whether the object's class can be viewed as SAErs; if it cannot,
            // null is returned.
            if (dalobj == null || dalobj.configuration_object().try_cast(dalobj.class_name(), "SAErs") == false) return null;
            SAErs_Impl o = (SAErs_Impl)dalobj.configuration_object().get("SAErs", dalobj.UID());
            if (o == null) {
                return get(dalobj.configuration_object(), dalobj.config_object());
            } else {
                return o;
            }
        }
    }

    public static SAErs get (Configuration db, String id) {

        synchronized(db) {
            SAErs o = (SAErs)db.get("SAErs", id);
            if (o != null) return o;
            // With no wrapper held, the object is fetched by id and passed to get, whose null
            // check returns null if no object comes back.
            return get(db, db.get_object("SAErs", id));
        }
    }

    public static SAErs[] get (Configuration db, Query query) {

        synchronized(db) {
            ConfigObject[] list = db.get_objects("SAErs", query);
            SAErs[] result_list = new SAErs[list.length];
            // A query matching three objects yields three wrappers in the same order; no match
            // yields an empty array.
            for (int i=0; i<list.length; i++) result_list[i] = get(db, list[i]);
            return result_list;
        }
    }

    public static SAErs create (Configuration db, String at, String uid) {
        return get(db, db.create(at, "SAErs", uid));
    }

    public static SAErs create (Configuration db, DalObject parent, String uid) {
        return get(db, db.create(parent.config_object(), "SAErs", uid));
    }

}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
