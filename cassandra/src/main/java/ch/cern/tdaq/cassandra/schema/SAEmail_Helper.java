package ch.cern.tdaq.cassandra.schema;

/**
 * The SAEmail is a SAWriter. This class implements helper functions to create
 * and read/write objects of 'ch.cern.tdaq.cassandra.schema.SAEmail' class in
 * DB.
 */
@SuppressWarnings("synthetic-access")
public class SAEmail_Helper {

    /**
     * Creates new 'ch.cern.tdaq.cassandra.schema.SAEmail' object in DB.
     *
     * @param database    configuration database
     * @param at          location of the new object
     * @param object_id   UID of new object
     * @return            wraped DB object
     */
    public static SAEmail create(config.Configuration database, java.lang.String at,
            java.lang.String object_id) {
        return get(database, database.create(at, "SAEmail", object_id));
    }

    /**
     * Creates new 'ch.cern.tdaq.cassandra.schema.SAEmail' object in DB.
     *
     * @param database    configuration database
     * @param at          object giving the location of the new object
     * @param object_id   UID of new object
     * @return            wraped DB object
     */
    public static SAEmail create(config.Configuration database, config.DalObject at,
            java.lang.String object_id) {
        return get(database, database.create(at.config_object(), "SAEmail", object_id));
    }

    /**
     * Creates wraper class for DB object of type
     * 'ch.cern.tdaq.cassandra.schema.SAEmail'.
     *
     * @param database   configuration database
     * @param object     ObjectId in DB
     * @return           wraped DB object
     */
    public static SAEmail get(config.Configuration database, config.ConfigObject object) {
        // A null object, such as an unset relationship, gives null.
        if (object == null)
            return null;
        SAEmail_Impl result = null;
        synchronized (database) {
            // Lookup and add in one synchronized block keep one SAEmail wrapper per object per
            // database.
            result = (SAEmail_Impl) database.get("SAEmail", object);
            if (result == null) {
                result = new SAEmail_Impl(database, object);
                database.add("SAEmail", object.UID(), result);
            }
        }
        return result;
    }

    /**
     * Tries to cast wraper class for DB object to
     * 'ch.cern.tdaq.cassandra.schema.SAEmail'.
     *
     * @param o       Imutable DalObject
     * @return        wraped DB object
     * @deprecated    use cast(o) instead
     */
    @Deprecated
    public static SAEmail cast(config.Configuration database, config.DalObject o) {
        return cast(o);
    }

    /**
     * Tries to cast wraper class for DB object to
     * 'ch.cern.tdaq.cassandra.schema.SAEmail'.
     *
     * @param o       Imutable DalObject
     * @return        wraped DB object
     */
    public static SAEmail cast(config.DalObject o) {
        if (o == null)
            return null;
        synchronized (o.configuration_object()) {
            SAEmail result = null;
            // Null for objects whose class is neither SAEmail nor derived from it.
            if (!o.configuration_object().try_cast(o.class_name(), "SAEmail"))
                return null;
            result = (SAEmail_Impl) o.configuration_object().get("SAEmail", o.UID());
            // No SAEmail-keyed wrapper yet, for instance after wrapping as SAWriter; a new one is
            // created and cached.
            if (result == null)
                result = get(o.configuration_object(), o.config_object());
            return result;
        }
    }

    /**
     * Creates wraper class for DB object of type
     * 'ch.cern.tdaq.cassandra.schema.SAEmail'.
     *
     * @param database   configuration database
     * @param UID        The object ID in DB
     * @return           wraped DB object
     */
    public static SAEmail get(config.Configuration database, java.lang.String UID) {
        synchronized (database) {
            SAEmail o;
            // Cache hit returns directly without touching the database.
            o = (SAEmail) database.get("SAEmail", UID);
            if (o != null)
                return o;
            // A missing UID gives a null object here and so a null result.
            config.ConfigObject obj = database.get_object("SAEmail", UID);
            return get(database, obj);
        }
    }

    /**
     * Creates wraper class for DB objects of type
     * 'ch.cern.tdaq.cassandra.schema.SAEmail'.
     *
     * @param database configuration database
     * @param query condition on attributes and relationships of objects that should satisfy the search
     * @return wraped DB objects
     */
    public static SAEmail[] get(config.Configuration database, config.Query query) {
        synchronized (database) {
            config.ConfigObject[] ids = database.get_objects("SAEmail", query);
            // Keeps query order; empty results give an empty array.
            SAEmail[] result = new SAEmail[ids.length];
            for (int i = 0; i < ids.length; ++i)
                result[i] = get(database, ids[i]);
            return result;
        }
    }

}
