/*
 * Entry point that configures and then starts the engine, exiting with status 1 if either step
 * throws a RuntimeException.
 */
package ch.cern.tdaq.cassandra;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

public class AALMain
{
	private static Log log = null;
	
	/**
	 * Without a working logger the process exits with status 1 before main runs.
	 */
	static
	{
		try
		{
			log  = LogFactory.getLog(AALMain.class);
		}
		catch(LogConfigurationException ce)
		{
			System.exit(1);
		}
	}
	
    public static void main( String[] args )
    {
    	try
    	{
	    	log.info("Configuring AAL engine...");
	    	AALEngine.getInstance().configure();
	    	log.info("Configure stage done, starting and waiting for kill signal");
	    	AALEngine.getInstance().start();
	    	log.info("Engine started, enjoy");
    	}
    	catch(RuntimeException re)
    	{
    		log.error("Failed to run AAL engine: "+re);
    		re.printStackTrace();
    		System.exit(1);
    	}
    	// Logged as soon as start returns, while the scheduler threads keep the process running
    	// until it is killed.
    	log.info("Exiting AAL. Good bye!");
    }
}
