/*
 * Static helpers that map configuration objects of class SAWriter to SAWriter_Impl wrappers, one
 * per object, registered in the Configuration under the class name and UID. Lookups by id, by
 * query and by cast, and both create variants, end in get(Configuration, ConfigObject). That
 * method reuses what p_db.get returns or builds and adds a new wrapper, all inside a lock on the
 * Configuration.
 */
package ch.cern.tdaq.cassandra.schema;

/**
 *  Object helper class
 */

public class SAWriter_Helper
{
    public static SAWriter get(config.Configuration p_db, config.ConfigObject p_obj)
    {
        if(p_obj == null)
        {
            return null;
        }

        SAWriter_Impl p_result;

        synchronized(p_db)
       {
			p_result = (SAWriter_Impl)p_db.get("SAWriter",p_obj);
			
			if (p_result == null) {
				p_result = new SAWriter_Impl( p_db, p_obj );
				p_db.add("SAWriter", p_obj.UID(), p_result);
			}
        }

        return p_result;
    }


    @Deprecated
    public static SAWriter cast(config.Configuration p_db, config.DalObject p_obj)
    {
        return cast(p_obj);
    }

    public static SAWriter cast(config.DalObject p_obj)
    {
        SAWriter_Impl p_result;

        if (p_obj == null)
        {
            return null;
        }

        synchronized(p_obj.configuration_object())
        {
            if (!p_obj.configuration_object().try_cast(p_obj.class_name(), "SAWriter"))
            {
                return null;
            }

            p_result = (SAWriter_Impl)p_obj.configuration_object().get("SAWriter",p_obj.UID());

            if(p_result == null)
            {
                return get(p_obj.configuration_object(), p_obj.config_object());
            }
        }

        return p_result;
    }


    /**
     * An id that is already registered is returned directly. Otherwise the object is fetched with
     * get_object and wrapped, and a null from get_object yields null.
     */
    public static SAWriter get(config.Configuration p_db, String p_id)
    {
        synchronized(p_db)
       {
            SAWriter p_result = (SAWriter)p_db.get("SAWriter",p_id);
            if (p_result != null) {
                return p_result;
            }

            return get(p_db, p_db.get_object("SAWriter",p_id));
        }
    }


    /**
     * Returns an array with the same length and order as the matched objects, and an empty array
     * when the query matches none.
     */
    public static SAWriter[] get(config.Configuration p_db, config.Query p_query)
    {
        synchronized(p_db)
        {
            config.ConfigObject[] p_obj = p_db.get_objects("SAWriter", p_query);
            SAWriter[] p_result = new SAWriter[p_obj.length];
            for(int i = 0; i < p_obj.length; ++i)
            {
                p_result[i] = get(p_db,p_obj[i]);
            }

            return p_result;
        }
    }

    /**
     * p_at and the new uid are passed to p_db.create, and the created object is wrapped through
     * get so it is registered like any looked-up one.
     */
    public static SAWriter create(config.Configuration p_db, String p_at, String uid)
    {
        return get(p_db, p_db.create(p_at, "SAWriter", uid));
    }

    public static SAWriter create( config.Configuration p_db, config.DalObject p_at, String uid)
    {
        return get(p_db, p_db.create(p_at.config_object(), "SAWriter", uid));
    }
}
