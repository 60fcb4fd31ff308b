package ch.cern.tdaq.cassandra.schema;

  /**
   * Writer object with no attributes of its own beyond UID and class name.
   */
  public interface SAWriter	extends config.DalObject
{	
			
    /**
							 *
							 * Print configuration object
							 * @param indent text used to indent printed object
							 */

	public void print(String indent);
	
		/**
							 *
							 * Destroy configuration object
							 */

	public void destroy(config.Configuration p_db);

}
