/*
 * Configuration object type holding one code string, read by get_code and written by set_code.
 */
package ch.cern.tdaq.cassandra.schema;

import config.Configuration;
import config.DalObject;

public interface SAStatementBase
extends DalObject
{
void print(String indent);
void destroy(Configuration db);

public String get_code();

public void set_code(String val);

}
