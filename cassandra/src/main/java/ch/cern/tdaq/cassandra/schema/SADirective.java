/*
 * Typed view of an SADirective object: a directive base with one epl statement reference plus
 * ordered lists of initial statements and listeners, each with a getter and a setter.
 */
package ch.cern.tdaq.cassandra.schema;

import config.DalObject;

public interface SADirective extends DalObject, SADirectiveBase
{
	public void print(java.lang.String p);
	public void destroy(config.Configuration db);

	public SADirectiveStatement get_epl();
	public void set_epl(SADirectiveStatement val);

	public SAInitialStatement[] get_initialstatements();
	public void set_initialstatements(SAInitialStatement[] val);

	public SAListener[] get_listeners();
	public void set_listeners(SAListener[] val);

}
