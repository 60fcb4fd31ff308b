/*
 * Lazily loaded wrapper around one SAStatementBase configuration object with a single string
 * attribute, code. The first get_code or update calls init, which checks validity, reads the
 * value, passes it through p_db.convert and sets p_was_read. Later calls then return the cached
 * m_code, while unread and update clear the flag to force a fresh read. Reads and writes
 * synchronize on the Configuration, so p_db must be set before use.
 */
package ch.cern.tdaq.cassandra.schema;

class SAStatementBase_Impl	implements SAStatementBase
{
	private config.Configuration p_db;
	private config.ConfigObject  p_obj;
	private boolean  p_was_read;
	private String p_uid;
	private String p_class_name;

	private String m_code;

	/**
	 * Leaves p_db and p_obj null, so init_config_params must be called before any other method, or
	 * synchronizing on p_db throws NullPointerException.
	 */
	public SAStatementBase_Impl() 
	{
		p_obj = null;
	}

	public SAStatementBase_Impl(config.Configuration p_db, config.ConfigObject p_obj)
	{
		init_config_params(p_db,p_obj);
	}
	
	public void init_config_params(config.Configuration p_db, config.ConfigObject p_obj)
	{
		this.p_db 	   = p_db;
		this.p_obj	   = p_obj;
		this.p_was_read= false;
		// UID and class name are copied here so the error text in check_validity can still name
		// the object after it stops being valid.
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
	
	private void check_validity()
	{
		if (p_obj == null || !p_obj.is_valid())
		{
			String error_str = "[ch.cern.tdaq.cassandra.schema.SAStatementBase_Impl.check_validity()]: object " + p_uid + "@" + p_class_name+ " is not valid";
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
			
			this.m_code =  p_obj.get_string("code");
			this.m_code = (String) p_db.convert(this.m_code, p_obj, "code");
			this.p_was_read = true;
		}
	}

    /**
					 *
					 * Statement base code
					 */
	public String get_code()
	{
		check_validity();
		
		if (!p_was_read)
			init();

		return m_code;
	}

	/**
					 *
					 * Statement base code
					 */
	public void set_code(String p_code)
	{	
		synchronized(p_db)
		{
			check_validity();
		
			p_obj.clean();
			p_obj.set_string("code", p_code);			
			// m_code is updated together with the stored value and p_was_read is left unchanged,
			// so an already read object returns p_code from get_code without reading again.
			this.m_code = p_code;			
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
		System.out.println(indent + "ch.cern.tdaq.cassandra.schema SAStatementBase object:");
		synchronized(p_db)
		{		
			System.out.println(indent + "  id: '" + UID() + "', class name: '" + class_name() + "'");
										
			System.out.println(indent + "  code: " + get_code());
					
		}
	}
	

	public void destroy(config.Configuration p_db)
	{
		p_db.destroy(config_object());
	}

  	
}
