/*
 * Wrapper around one SAWriter configuration object that carries no attributes of its own, only UID
 * and class name. init checks that the object is valid and sets p_was_read. update clears the
 * flag, cleans the object and runs init again, while unread only clears the flag and optionally
 * cleans. Each lock is taken on the Configuration passed at construction.
 */
package ch.cern.tdaq.cassandra.schema;

class SAWriter_Impl	implements SAWriter
{
	private config.Configuration p_db;
	private config.ConfigObject  p_obj;
	private boolean  p_was_read;
	private String p_uid;
	private String p_class_name;

	public SAWriter_Impl() 
	{
		p_obj = null;
	}

	public SAWriter_Impl(config.Configuration p_db, config.ConfigObject p_obj)
	{
		init_config_params(p_db,p_obj);
	}
	
	public void init_config_params(config.Configuration p_db, config.ConfigObject p_obj)
	{
		this.p_db 	   = p_db;
		this.p_obj	   = p_obj;
		this.p_was_read= false;
		this.p_uid	   = this.p_obj.UID();
		this.p_class_name= this.p_obj.class_name();
	}
	
   	public String UID()
	{
		return this.p_uid;
	}
	
	public String class_name()
	{
		return this.p_class_name;
	}
	
	public void update()
	{
		synchronized(p_db)
		{
			p_was_read = false;
			p_obj.clean();
			init();
		}
	}
	
	public void unread(boolean clean)
	{
		p_was_read = false;
		if (clean)
		{
			p_obj.clean();
		}
	}
	
	/**
	 * Throws NotValidException when there is no object or the object reports itself invalid. When
	 * debug is enabled, the same message is printed to standard error first.
	 */
	private void check_validity()
	{
		if (p_obj == null || !p_obj.is_valid())
		{
			String error_str = "[ch.cern.tdaq.cassandra.schema.SAWriter_Impl.check_validity()]: object " + p_uid + "@" + p_class_name+ " is not valid";
			if(config.Configuration.is_debug())
			{
				System.err.println("DEBUG: " + error_str);
			}
				
			throw new config.NotValidException(error_str);
		}
	}
	
	
	private void init() throws config.NotFoundException, config.NotValidException, config.SystemException
	{
		synchronized(p_db)
		{
			check_validity();
		
			if (p_was_read)
				return;
			
			this.p_was_read = true;
		}
	}
			
	
   	public config.ConfigObject config_object()
	{
		return this.p_obj;
	}
    
	public config.Configuration configuration_object()
	{
		return this.p_db;
	}
    
	public void print(String indent)
	{		
		System.out.println(indent + "ch.cern.tdaq.cassandra.schema SAWriter object:");
		synchronized(p_db)
		{		
			System.out.println(indent + "  id: '" + UID() + "', class name: '" + class_name() + "'");
										
		}
	}
	

	/**
	 * Destroys the object through the Configuration passed in, not the stored p_db.
	 */
	public void destroy(config.Configuration p_db)
	{
		p_db.destroy(config_object());
	}

  	
}
