/*
 * Declares the accessors of an SAFile configuration object: a boolean append flag and partition
 * and severity strings, together with print and destroy; SAFile_Impl implements it.
 */
package ch.cern.tdaq.cassandra.schema;

import config.Configuration;
import config.DalObject;

public interface SAFile
    extends DalObject, SAWriter
{

    void                    print       (String spaces);
    void                    destroy     (Configuration db);

    public     boolean      get_append      ( );
    public     void         set_append      (boolean v);
    public     String       get_partition   ( );
    public     void         set_partition   (String v);
    public     String       get_severity    ( );
    public     void         set_severity    (String v);
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
