package ch.cern.tdaq.cassandra.schema;

import config.Configuration;
import config.DalObject;

/**
 * Combines the initial-statement and statement base interfaces without adding attributes of its
 * own.
 */
public interface SAInitialStatement
    extends DalObject, SAInitialStatementBase, SAStatementBase
{

    void                    print       (String spaces);
    void                    destroy     (Configuration db);
}

/* kate: replace-tabs off; space-indent off; tab-width 4; indent-mode normal; space-indent on; */
