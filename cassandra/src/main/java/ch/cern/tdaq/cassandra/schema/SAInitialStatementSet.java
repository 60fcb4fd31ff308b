package ch.cern.tdaq.cassandra.schema;

import config.Configuration;
import config.DalObject;

/**
 * An initial statement that contains other initial statements, so sets can be nested.
 */
public interface SAInitialStatementSet
    extends DalObject, SAInitialStatementBase
{

    void                    print       (String spaces);
    void                    destroy     (Configuration db);

    public     SAInitialStatementBase[]     get_Contains    ( );
    public     void         set_Contains    (SAInitialStatementBase[] v);
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
