package ch.cern.tdaq.cassandra.schema;

/**
 * The SADirectiveStatement class describes ESPER style statement to execute in
 * the SA. This class extends ch.cern.tdaq.cassandra.schema.SAStatementBase This
 * class implements helper functions to create and read/write objects of
 * 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement' class in DB.
 */
@SuppressWarnings("synthetic-access")
public class SADirectiveStatement_Helper {

    /**
     * Creates new 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement' object in
     * DB.
     *
     * @param database    configuration database
     * @param at          location of the new object
     * @param object_id   UID of new object
     * @return            wraped DB object
     */
    public static SADirectiveStatement create(config.Configuration database, java.lang.String at,
            java.lang.String object_id) {
        return get(database, database.create(at, "SADirectiveStatement", object_id));
    }

    /**
     * Creates new 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement' object in
     * DB.
     *
     * @param database    configuration database
     * @param at          object giving the location of the new object
     * @param object_id   UID of new object
     * @return            wraped DB object
     */
    public static SADirectiveStatement create(config.Configuration database, config.DalObject at,
            java.lang.String object_id) {
        return get(database, database.create(at.config_object(), "SADirectiveStatement", object_id));
    }

    /**
     * Creates wraper class for DB object of type
     * 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement'.
     *
     * @param database   configuration database
     * @param object     ObjectId in DB
     * @return           wraped DB object
     */
    public static SADirectiveStatement get(config.Configuration database, config.ConfigObject object) {
        // A null object, as from an unset relationship, yields null rather than a wrapper.
        if (object == null)
            return null;
        SADirectiveStatement_Impl result = null;
        // Lookup and insert share one lock so two threads cannot each create and register a
        // wrapper for the same object.
        synchronized (database) {
            result = (SADirectiveStatement_Impl) database.get("SADirectiveStatement", object);
            if (result == null) {
                result = new SADirectiveStatement_Impl(database, object);
                // Registered by UID so the string lookup in get(database, UID) finds this same
                // wrapper later.
                database.add("SADirectiveStatement", object.UID(), result);
            }
        }
        return result;
    }

    /**
     * Tries to cast wraper class for DB object to
     * 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement'.
     *
     * @param o       Imutable DalObject
     * @return        wraped DB object
     * @deprecated    use cast(o) instead
     */
    @Deprecated
    public static SADirectiveStatement cast(config.Configuration database, config.DalObject o) {
        return cast(o);
    }

    /**
     * Tries to cast wraper class for DB object to
     * 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement'.
     *
     * @param o       Imutable DalObject
     * @return        wraped DB object
     */
    public static SADirectiveStatement cast(config.DalObject o) {
        if (o == null)
            return null;
        synchronized (o.configuration_object()) {
            SADirectiveStatement result = null;
            // Fails for classes that are not this class or derived from it, returning null instead
            // of throwing ClassCastException.
            if (!o.configuration_object().try_cast(o.class_name(), "SADirectiveStatement"))
                return null;
            result = (SADirectiveStatement_Impl) o.configuration_object().get("SADirectiveStatement", o.UID());
            // No wrapper cached under this class name yet, as when the object was first wrapped as
            // a base class; one is made and registered.
            if (result == null)
                result = get(o.configuration_object(), o.config_object());
            return result;
        }
    }

    /**
     * Creates wraper class for DB object of type
     * 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement'.
     *
     * @param database   configuration database
     * @param UID        The object ID in DB
     * @return           wraped DB object
     */
    public static SADirectiveStatement get(config.Configuration database, java.lang.String UID) {
        synchronized (database) {
            SADirectiveStatement o;
            // The wrapper cache is tried first so no database read happens for an already wrapped
            // object.
            o = (SADirectiveStatement) database.get("SADirectiveStatement", UID);
            if (o != null)
                return o;
            // If the database has no such object the result goes through get(database,
            // ConfigObject), which returns null for null.
            config.ConfigObject obj = database.get_object("SADirectiveStatement", UID);
            return get(database, obj);
        }
    }

    /**
     * Creates wraper class for DB objects of type
     * 'ch.cern.tdaq.cassandra.schema.SADirectiveStatement'.
     *
     * @param database configuration database
     * @param query condition on attributes and relationships of objects that should satisfy the search
     * @return wraped DB objects
     */
    public static SADirectiveStatement[] get(config.Configuration database, config.Query query) {
        synchronized (database) {
            config.ConfigObject[] ids = database.get_objects("SADirectiveStatement", query);
            // The result keeps the query order; an empty match gives an empty array, not null.
            SADirectiveStatement[] result = new SADirectiveStatement[ids.length];
            for (int i = 0; i < ids.length; ++i)
                result[i] = get(database, ids[i]);
            return result;
        }
    }

}
