/*
 * Typed view of an SAConfig configuration object: two ordered relation lists, initial statements
 * and directives, each with a getter and a setter.
 */
package ch.cern.tdaq.cassandra.schema;

import config.DalObject;

public interface SAConfig extends DalObject
{
	public void print(java.lang.String p);
	public void destroy(config.Configuration db);

	public SAInitialStatementBase[] get_initialstatements();
	public void set_initialstatements(SAInitialStatementBase[] val);

	public SADirectiveBase[] get_directives();
	public void set_directives(SADirectiveBase[] val);

}
