/*
 * Common typed view shared by directive kinds, exposing one string attribute, description, plus
 * print and destroy.
 */
package ch.cern.tdaq.cassandra.schema;

import config.DalObject;

public interface SADirectiveBase extends DalObject
{
	public void print(java.lang.String p);
	public void destroy(config.Configuration db);

	public java.lang.String get_description();
	public void set_description(java.lang.String val);

}
