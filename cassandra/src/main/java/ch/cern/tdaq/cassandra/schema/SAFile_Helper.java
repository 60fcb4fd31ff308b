/*
 * Resolves SAFile configuration objects to SAFile_Impl wrappers and keeps one wrapper per object
 * by consulting db first. Lookup by ConfigObject is the core: db.get under "SAFile" is tried, and
 * on a miss a new wrapper is built and handed to db.add under the object's UID. Lookup by id, by
 * query, by cast and after create all feed ConfigObjects from db into that method while db's lock
 * is held.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.DalObject;
import config.Query;

public class SAFile_Helper
{
    public static SAFile get (Configuration db, ConfigObject obj) {
        // No wrapper is made for a null object; the caller gets null.
        if (obj == null) return null;

        synchronized(db) {
            SAFile_Impl o = (SAFile_Impl)db.get("SAFile", obj);
            if (o == null) {
                o = new SAFile_Impl(db, obj);
                db.add("SAFile", obj.UID(), o);
            }
            return o;
        }
    }

    @Deprecated
    public static SAFile cast (Configuration db, DalObject dalobj) { return SAFile_Helper.cast(dalobj); }

    public static SAFile cast (DalObject dalobj) {
        if (dalobj == null) return null;

        synchronized(dalobj.configuration_object()) {
            // When try_cast rejects viewing the object's class as SAFile, null is returned instead
            // of a wrapper.
            if (dalobj == null || dalobj.configuration_object().try_cast(dalobj.class_name(), "SAFile") == false) return null;
            SAFile_Impl o = (SAFile_Impl)dalobj.configuration_object().get("SAFile", dalobj.UID());
            if (o == null) {
                return get(dalobj.configuration_object(), dalobj.config_object());
            } else {
                return o;
            }
        }
    }

    public static SAFile get (Configuration db, String id) {

        synchronized(db) {
            SAFile o = (SAFile)db.get("SAFile", id);
            if (o != null) return o;
            // A miss fetches the object by id; should that return null, get returns null too.
            return get(db, db.get_object("SAFile", id));
        }
    }

    public static SAFile[] get (Configuration db, Query query) {

        synchronized(db) {
            ConfigObject[] list = db.get_objects("SAFile", query);
            SAFile[] result_list = new SAFile[list.length];
            // The result has one entry per matched object in list order, or length zero when
            // nothing matches.
            for (int i=0; i<list.length; i++) result_list[i] = get(db, list[i]);
            return result_list;
        }
    }

    public static SAFile create (Configuration db, String at, String uid) {
        // The new object is wrapped at once through get, so the caller receives a registered
        // wrapper.
        return get(db, db.create(at, "SAFile", uid));
    }

    public static SAFile create (Configuration db, DalObject parent, String uid) {
        return get(db, db.create(parent.config_object(), "SAFile", uid));
    }

}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
