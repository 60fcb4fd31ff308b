/*
 * Static helpers that turn configuration objects of class SAStatementBase into
 * SAStatementBase_Impl wrappers, keeping one wrapper per object registered in the Configuration.
 * Lookups by object, by id, by query and by cast, and the two create variants, all end in
 * get(Configuration, ConfigObject). That method reuses a wrapper returned by p_db.get, or builds a
 * new one and adds it. Lookups and registrations run while holding the Configuration's monitor, so
 * the check-then-add step is not interleaved with other callers that lock the same object.
 */
package ch.cern.tdaq.cassandra.schema;

/**
 *  Object helper class
 */

public class SAStatementBase_Helper
{
    public static SAStatementBase get(config.Configuration p_db, config.ConfigObject p_obj)
    {
        // A null object yields null, so a missing result from get_object or create passes straight
        // through to the caller.
        if(p_obj == null)
        {
            return null;
        }

        SAStatementBase_Impl p_result;

        synchronized(p_db)
       {
			p_result = (SAStatementBase_Impl)p_db.get("SAStatementBase",p_obj);
			
			// The new wrapper is added under the UID so that the id-based lookups in cast and
			// get(p_db, p_id) can find it.
			if (p_result == null) {
				p_result = new SAStatementBase_Impl( p_db, p_obj );
				p_db.add("SAStatementBase", p_obj.UID(), p_result);
			}
        }

        return p_result;
    }


    @Deprecated
    public static SAStatementBase cast(config.Configuration p_db, config.DalObject p_obj)
    {
        return cast(p_obj);
    }

    public static SAStatementBase cast(config.DalObject p_obj)
    {
        SAStatementBase_Impl p_result;

        if (p_obj == null)
        {
            return null;
        }

        synchronized(p_obj.configuration_object())
        {
            // Returns null rather than throwing when the object's class cannot be cast to
            // SAStatementBase.
            if (!p_obj.configuration_object().try_cast(p_obj.class_name(), "SAStatementBase"))
            {
                return null;
            }

            p_result = (SAStatementBase_Impl)p_obj.configuration_object().get("SAStatementBase",p_obj.UID());

            if(p_result == null)
            {
                return get(p_obj.configuration_object(), p_obj.config_object());
            }
        }

        return p_result;
    }


    public static SAStatementBase get(config.Configuration p_db, String p_id)
    {
        synchronized(p_db)
       {
            SAStatementBase p_result = (SAStatementBase)p_db.get("SAStatementBase",p_id);
            if (p_result != null) {
                return p_result;
            }

            return get(p_db, p_db.get_object("SAStatementBase",p_id));
        }
    }


    public static SAStatementBase[] get(config.Configuration p_db, config.Query p_query)
    {
        synchronized(p_db)
        {
            config.ConfigObject[] p_obj = p_db.get_objects("SAStatementBase", p_query);
            SAStatementBase[] p_result = new SAStatementBase[p_obj.length];
            for(int i = 0; i < p_obj.length; ++i)
            {
                p_result[i] = get(p_db,p_obj[i]);
            }

            return p_result;
        }
    }

    public static SAStatementBase create(config.Configuration p_db, String p_at, String uid)
    {
        return get(p_db, p_db.create(p_at, "SAStatementBase", uid));
    }

    public static SAStatementBase create( config.Configuration p_db, config.DalObject p_at, String uid)
    {
        return get(p_db, p_db.create(p_at.config_object(), "SAStatementBase", uid));
    }
}
