/*
 * Typed view of an SADb configuration object, also an SAWriter, with one string attribute, format.
 */
package ch.cern.tdaq.cassandra.schema;

import config.DalObject;

public interface SADb extends DalObject, SAWriter
{
	public void print(java.lang.String p);
	public void destroy(config.Configuration db);

	public java.lang.String get_format();
	public void set_format(java.lang.String val);

}
