/*
 * Wraps one SAInitialStatementSet configuration object and caches its description and its Contains
 * references, reading them lazily. Getters call check_validity and then init, which fills every
 * field in one pass under the db lock and sets p_was_read. Setters write through to the
 * ConfigObject and replace the cached field. update rereads at once, while unread only clears the
 * flag so the next getter reloads.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.NotValidException;
import config.SystemException;

class SAInitialStatementSet_Impl
implements SAInitialStatementSet
{

private Configuration p_db;
private ConfigObject p_obj;
/**
 * True once init has loaded all fields; update, unread and init_config_params clear it.
 */
private boolean p_was_read;
private String p_uid, p_class_name;
private String m_description;

private SAInitialStatementBase[] m_Contains;


/**
 * Leaves the wrapper unbound, so every checked accessor throws until init_config_params supplies
 * db and obj.
 */
public SAInitialStatementSet_Impl() {
p_obj = null;
}


public SAInitialStatementSet_Impl(Configuration db, ConfigObject obj)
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
String msg = "[ch.cern.tdaq.cassandra.schema.SAInitialStatementSet_Impl.check_validity()]: object " + p_uid + '@' + p_class_name + " is not valid";
if(p_db.is_debug() == true) System.err.println("DEBUG: " + msg);
throw new NotValidException(msg);
}
}


private void init() throws NotFoundException, NotValidException, SystemException
{
synchronized(p_db) {
check_validity();
// Getters test p_was_read without the lock, so this second test stops a thread that waited here
// from reading again after another thread has finished.
if(p_was_read == true) return;
	m_description = p_obj.get_string("description");
// The raw string passes through db.convert before it is cached, so getters return the converted
// value.
m_description = (String)p_db.convert(m_description, p_obj, "description");


ConfigObject[] attr_Contains = p_obj.get_objects("Contains");
m_Contains = new SAInitialStatementBase[attr_Contains.length];
// Each reference goes through SAInitialStatementBase_Helper.get, so the array holds the shared
// registered wrappers, one per referenced object and in the same order.
for(int i0 = 0; i0 < attr_Contains.length; i0++) m_Contains[i0] = SAInitialStatementBase_Helper.get(p_db, attr_Contains[i0]);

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


public SAInitialStatementBase[] get_Contains()
{
check_validity();
if(p_was_read == false) init();

return m_Contains;
}


public void set_Contains(SAInitialStatementBase[] val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
// A null array or a null element throws NullPointerException before set_objects runs. The caller's
// array itself, not a copy, becomes the cached value.
ConfigObject[] ref_val = new ConfigObject[val.length];
for(int i0 = 0; i0 < val.length; i0++) ref_val[i0] = val[i0].config_object();
p_obj.set_objects("Contains", ref_val);
m_Contains = val;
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


public void print(String indent)
{
System.out.println(indent + "ch.cern.tdaq.cassandra.schema SAInitialStatementSet object:");
synchronized(p_db) {
System.out.println(indent + "  id: '" + UID() + "', class name: '" + class_name() + "'");
System.out.println(indent + "  description: " + get_description());

if(get_Contains().length > 0) {
System.out.print(indent + "  " + get_Contains().length + " object(s) in Contains : ");
	for(int i0 = 0; i0 < get_Contains().length; i0++) {
		if(i0 != 0) System.out.print(", ");
		System.out.print("\"" + get_Contains()[i0].UID() + '@' + get_Contains()[i0].class_name() + "\"");
	}
	System.out.println("");
}
else System.out.println(indent + "  Contains value is empty");
}
}


public void destroy(Configuration db)
{
db.destroy(config_object());
}
}
