/*
 * Turns SAInitialStatementBase configuration objects into SAInitialStatementBase_Impl wrappers,
 * reusing the wrapper db already holds for an object. get(db, ConfigObject) is the single place
 * wrappers are made: it asks db.get under "SAInitialStatementBase" and on a miss builds a wrapper
 * and passes it to db.add keyed by UID. Lookup by id or query, cast and both create methods obtain
 * ConfigObjects from db and route them through that method while holding db's lock.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.DalObject;
import config.Query;

public class SAInitialStatementBase_Helper
{
    public static SAInitialStatementBase get (Configuration db, ConfigObject obj) {
        // A null object yields null without touching db.
        if (obj == null) return null;

        synchronized(db) {
            // db.get returns either a wrapper of this implementation class or null.
            SAInitialStatementBase_Impl o = (SAInitialStatementBase_Impl)db.get("SAInitialStatementBase", obj);
            if (o == null) {
                o = new SAInitialStatementBase_Impl(db, obj);
                db.add("SAInitialStatementBase", obj.UID(), o);
            }
            return o;
        }
    }

    @Deprecated
    public static SAInitialStatementBase cast (Configuration db, DalObject dalobj) { return SAInitialStatementBase_Helper.cast(dalobj); }

    public static SAInitialStatementBase cast (DalObject dalobj) {
        if (dalobj == null) return null;

        synchronized(dalobj.configuration_object()) {
            // Returns null when try_cast says the object's class cannot be viewed as
            // SAInitialStatementBase.
            if (dalobj == null || dalobj.configuration_object().try_cast(dalobj.class_name(), "SAInitialStatementBase") == false) return null;
            SAInitialStatementBase_Impl o = (SAInitialStatementBase_Impl)dalobj.configuration_object().get("SAInitialStatementBase", dalobj.UID());
            if (o == null) {
                // A miss builds and registers the wrapper through get, from the object's own
                // configuration and config object.
                return get(dalobj.configuration_object(), dalobj.config_object());
            } else {
                return o;
            }
        }
    }

    public static SAInitialStatementBase get (Configuration db, String id) {

        synchronized(db) {
            SAInitialStatementBase o = (SAInitialStatementBase)db.get("SAInitialStatementBase", id);
            if (o != null) return o;
            // When db holds no wrapper, the object is fetched by id; if null comes back, get
            // returns null.
            return get(db, db.get_object("SAInitialStatementBase", id));
        }
    }

    public static SAInitialStatementBase[] get (Configuration db, Query query) {

        synchronized(db) {
            ConfigObject[] list = db.get_objects("SAInitialStatementBase", query);
            SAInitialStatementBase[] result_list = new SAInitialStatementBase[list.length];
            // Two matching objects give a two-element array in list order; no match gives an empty
            // array.
            for (int i=0; i<list.length; i++) result_list[i] = get(db, list[i]);
            return result_list;
        }
    }

    public static SAInitialStatementBase create (Configuration db, String at, String uid) {
        // The object is created under at and wrapped straight away.
        return get(db, db.create(at, "SAInitialStatementBase", uid));
    }

    public static SAInitialStatementBase create (Configuration db, DalObject parent, String uid) {
        // The new object is created under the parent's config object and wrapped.
        return get(db, db.create(parent.config_object(), "SAInitialStatementBase", uid));
    }

}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
