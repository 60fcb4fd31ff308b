package ch.cern.tdaq.cassandra.schema;

import config.Configuration;
import config.DalObject;

/**
 * Base type for initial statements; holds only a description.
 */
public interface SAInitialStatementBase
    extends DalObject
{

    void                    print       (String spaces);
    void                    destroy     (Configuration db);

    public     String       get_description ( );
    public     void         set_description (String v);
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
