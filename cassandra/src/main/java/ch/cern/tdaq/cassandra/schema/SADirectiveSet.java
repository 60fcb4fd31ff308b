/*
 * Directive kind that groups other directives: its Contains list holds SADirectiveBase entries, so
 * sets can nest.
 */
package ch.cern.tdaq.cassandra.schema;

import config.DalObject;

public interface SADirectiveSet extends DalObject, SADirectiveBase
{
	public void print(java.lang.String p);
	public void destroy(config.Configuration db);

	public SADirectiveBase[] get_Contains();
	public void set_Contains(SADirectiveBase[] val);

}
