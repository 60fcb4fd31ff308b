/*
 * Declares the accessors of an SAErs configuration object, a list of qualifier strings and a
 * severity string, together with print and destroy; SAErs_Impl implements it.
 */
package ch.cern.tdaq.cassandra.schema;

import config.Configuration;
import config.DalObject;

public interface SAErs
    extends DalObject, SAWriter
{

    void                    print       (String spaces);
    void                    destroy     (Configuration db);

    public     String[]     get_qualifiers  ( );
    public     void         set_qualifiers  (String[] v);
    public     String       get_severity    ( );
    public     void         set_severity    (String v);
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
