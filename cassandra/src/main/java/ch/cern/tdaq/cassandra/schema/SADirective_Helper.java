package ch.cern.tdaq.cassandra.schema;

/**
 * The SADirective is a Statement. This class implements helper functions to
 * create and read/write objects of 'ch.cern.tdaq.cassandra.schema.SADirective'
 * class in DB.
 */
@SuppressWarnings("synthetic-access")
public class SADirective_Helper {

    /**
     * Creates new 'ch.cern.tdaq.cassandra.schema.SADirective' object in DB.
     *
     * @param database    configuration database
     * @param at          location of the new object
     * @param object_id   UID of new object
     * @return            wraped DB object
     */
    public static SADirective create(config.Configuration database, java.lang.String at,
            java.lang.String object_id) {
        return get(database, database.create(at, "SADirective", object_id));
    }

    /**
     * Creates new 'ch.cern.tdaq.cassandra.schema.SADirective' object in DB.
     *
     * @param database    configuration database
     * @param at          object giving the location of the new object
     * @param object_id   UID of new object
     * @return            wraped DB object
     */
    public static SADirective create(config.Configuration database, config.DalObject at,
            java.lang.String object_id) {
        return get(database, database.create(at.config_object(), "SADirective", object_id));
    }

    /**
     * Creates wraper class for DB object of type
     * 'ch.cern.tdaq.cassandra.schema.SADirective'.
     *
     * @param database   configuration database
     * @param object     ObjectId in DB
     * @return           wraped DB object
     */
    public static SADirective get(config.Configuration database, config.ConfigObject object) {
        if (object == null)
            return null;
        SADirective_Impl result = null;
        synchronized (database) {
            // One lock covers lookup and registration, so each object gets at most one SADirective
            // wrapper per database.
            result = (SADirective_Impl) database.get("SADirective", object);
            if (result == null) {
                result = new SADirective_Impl(database, object);
                database.add("SADirective", object.UID(), result);
            }
        }
        return result;
    }

    /**
     * Tries to cast wraper class for DB object to
     * 'ch.cern.tdaq.cassandra.schema.SADirective'.
     *
     * @param o       Imutable DalObject
     * @return        wraped DB object
     * @deprecated    use cast(o) instead
     */
    @Deprecated
    public static SADirective cast(config.Configuration database, config.DalObject o) {
        return cast(o);
    }

    /**
     * Tries to cast wraper class for DB object to
     * 'ch.cern.tdaq.cassandra.schema.SADirective'.
     *
     * @param o       Imutable DalObject
     * @return        wraped DB object
     */
    public static SADirective cast(config.DalObject o) {
        if (o == null)
            return null;
        synchronized (o.configuration_object()) {
            SADirective result = null;
            // Returns null when the object's class is not SADirective or derived from it.
            if (!o.configuration_object().try_cast(o.class_name(), "SADirective"))
                return null;
            result = (SADirective_Impl) o.configuration_object().get("SADirective", o.UID());
            // A wrapper cached under another class name does not count here; a new SADirective
            // wrapper is made and registered.
            if (result == null)
                result = get(o.configuration_object(), o.config_object());
            return result;
        }
    }

    /**
     * Creates wraper class for DB object of type
     * 'ch.cern.tdaq.cassandra.schema.SADirective'.
     *
     * @param database   configuration database
     * @param UID        The object ID in DB
     * @return           wraped DB object
     */
    public static SADirective get(config.Configuration database, java.lang.String UID) {
        synchronized (database) {
            SADirective o;
            // Cached wrapper first; only on a miss is the object fetched from the database.
            o = (SADirective) database.get("SADirective", UID);
            if (o != null)
                return o;
            config.ConfigObject obj = database.get_object("SADirective", UID);
            return get(database, obj);
        }
    }

    /**
     * Creates wraper class for DB objects of type
     * 'ch.cern.tdaq.cassandra.schema.SADirective'.
     *
     * @param database configuration database
     * @param query condition on attributes and relationships of objects that should satisfy the search
     * @return wraped DB objects
     */
    public static SADirective[] get(config.Configuration database, config.Query query) {
        synchronized (database) {
            config.ConfigObject[] ids = database.get_objects("SADirective", query);
            // Same order as the query result; no matches give an empty array.
            SADirective[] result = new SADirective[ids.length];
            for (int i = 0; i < ids.length; ++i)
                result[i] = get(database, ids[i]);
            return result;
        }
    }

}
