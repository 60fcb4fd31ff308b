/*
 * Wraps one SAInitialStatement configuration object and caches its description and code strings.
 * The first getter call, or update, runs init, which reads both attributes under the db lock,
 * passes each through db.convert and marks the wrapper as read. Later getters return the cached
 * values until update or unread clears the flag. Setters write the new value to the ConfigObject
 * and to the cached field in the same locked step.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.NotValidException;
import config.SystemException;

class SAInitialStatement_Impl
implements SAInitialStatement
{

private Configuration p_db;
private ConfigObject p_obj;
private boolean p_was_read;
private String p_uid, p_class_name;
private String m_description;
private String m_code;



public SAInitialStatement_Impl() {
p_obj = null;
}


public SAInitialStatement_Impl(Configuration db, ConfigObject obj)
{
init_config_params(db, obj);
}


public void init_config_params(Configuration db, ConfigObject obj)
{
p_db = db; p_obj = obj;
p_was_read = false;
p_uid = p_obj.UID();
p_class_name = p_obj.class_name();
}


public String UID()
{
return p_uid;
}


public String class_name()
{
return p_class_name;
}


public void update() throws NotFoundException
{
synchronized(p_db) {
	p_was_read = false;
	p_obj.clean();
init();
}
}


/**
 * Defers the reload to the next getter rather than rereading now as update does; clean_cache
 * decides whether p_obj.clean() is called as well.
 */
public void unread(boolean clean_cache)
{
p_was_read = false;
if(clean_cache) p_obj.clean();
}


@SuppressWarnings("unused")
private void check_validity() throws NotValidException
{
if(p_obj == null || !p_obj.is_valid())
{
String msg = "[ch.cern.tdaq.cassandra.schema.SAInitialStatement_Impl.check_validity()]: object " + p_uid + '@' + p_class_name + " is not valid";
if(p_db.is_debug() == true) System.err.println("DEBUG: " + msg);
throw new NotValidException(msg);
}
}


private void init() throws NotFoundException, NotValidException, SystemException
{
synchronized(p_db) {
check_validity();
// A thread that saw p_was_read false and then waited for the lock returns here if another thread
// has already loaded the fields.
if(p_was_read == true) return;
	m_description = p_obj.get_string("description");
m_description = (String)p_db.convert(m_description, p_obj, "description");
	m_code = p_obj.get_string("code");
m_code = (String)p_db.convert(m_code, p_obj, "code");

p_was_read = true;
}
}


public String get_description()
{
check_validity();
if(p_was_read == false) init();

return m_description;
}


public void set_description(String val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
	p_obj.set_string("description", val);
	m_description = val;
}
}


public String get_code()
{
check_validity();
if(p_was_read == false) init();

return m_code;
}


public void set_code(String val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
	p_obj.set_string("code", val);
	m_code = val;
}
}


public ConfigObject config_object()
{
return p_obj;
}


public Configuration configuration_object()
{
return p_db;
}


/**
 * Because printing reads through the getters, printing an unread wrapper first loads it from the
 * configuration.
 */
public void print(String indent)
{
System.out.println(indent + "ch.cern.tdaq.cassandra.schema SAInitialStatement object:");
synchronized(p_db) {
System.out.println(indent + "  id: '" + UID() + "', class name: '" + class_name() + "'");
System.out.println(indent + "  description: " + get_description());
System.out.println(indent + "  code: " + get_code());
}
}


public void destroy(Configuration db)
{
db.destroy(config_object());
}
}
