/*
 * Wraps one SAListener configuration object and caches its severity, domain, message and action
 * strings, its eventDetails flag and its writers references. Fields load lazily: each getter
 * checks validity and, if p_was_read is false, calls init, which reads every attribute in one pass
 * under the db lock. Setters write through to the ConfigObject and to the cached field together.
 * update forces an immediate reread, while unread defers it to the next getter. p_db is the lock
 * object used by every locked step.
 */
package ch.cern.tdaq.cassandra.schema;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;
import config.NotValidException;
import config.SystemException;

class SAListener_Impl
implements SAListener
{

private Configuration p_db;
private ConfigObject p_obj;
private boolean p_was_read;
private String p_uid, p_class_name;
private String m_severity;
private String m_domain;
private String m_message;
private String m_action;
private boolean m_eventDetails;

private SAWriter[] m_writers;


public SAListener_Impl() {
p_obj = null;
}


public SAListener_Impl(Configuration db, ConfigObject obj)
{
init_config_params(db, obj);
}


/**
 * Binds the wrapper to db and obj, caches the UID and class name so that UID() and class_name()
 * never touch the ConfigObject, and marks the fields unread.
 */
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
// A wrapper from the no-argument constructor has a null p_obj and fails here. An object the
// configuration reports as invalid fails the same way, and in debug mode the message is also
// echoed to stderr.
if(p_obj == null || !p_obj.is_valid())
{
String msg = "[ch.cern.tdaq.cassandra.schema.SAListener_Impl.check_validity()]: object " + p_uid + '@' + p_class_name + " is not valid";
if(p_db.is_debug() == true) System.err.println("DEBUG: " + msg);
throw new NotValidException(msg);
}
}


private void init() throws NotFoundException, NotValidException, SystemException
{
synchronized(p_db) {
check_validity();
if(p_was_read == true) return;
	m_severity = p_obj.get_string("severity");
m_severity = (String)p_db.convert(m_severity, p_obj, "severity");
	m_domain = p_obj.get_string("domain");
m_domain = (String)p_db.convert(m_domain, p_obj, "domain");
	m_message = p_obj.get_string("message");
m_message = (String)p_db.convert(m_message, p_obj, "message");
	m_action = p_obj.get_string("action");
m_action = (String)p_db.convert(m_action, p_obj, "action");
	// eventDetails is read with get_bool and, unlike the strings, is not passed through
	// db.convert.
	m_eventDetails = p_obj.get_bool("eventDetails");


ConfigObject[] attr_writers = p_obj.get_objects("writers");
m_writers = new SAWriter[attr_writers.length];
// Each writer reference becomes the shared wrapper from SAWriter_Helper.get, keeping the
// configuration's order.
for(int i0 = 0; i0 < attr_writers.length; i0++) m_writers[i0] = SAWriter_Helper.get(p_db, attr_writers[i0]);

p_was_read = true;
}
}


public String get_severity()
{
check_validity();
// The unlocked flag test lets a wrapper that is already loaded skip the lock, and init tests the
// flag again while holding the lock.
if(p_was_read == false) init();

return m_severity;
}


public void set_severity(String val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
	p_obj.set_string("severity", val);
	m_severity = val;
}
}


public String get_domain()
{
check_validity();
if(p_was_read == false) init();

return m_domain;
}


public void set_domain(String val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
	p_obj.set_string("domain", val);
	m_domain = val;
}
}


public String get_message()
{
check_validity();
if(p_was_read == false) init();

return m_message;
}


public void set_message(String val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
	p_obj.set_string("message", val);
	m_message = val;
}
}


public String get_action()
{
check_validity();
if(p_was_read == false) init();

return m_action;
}


public void set_action(String val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
	p_obj.set_string("action", val);
	m_action = val;
}
}


public boolean get_eventDetails()
{
check_validity();
if(p_was_read == false) init();

return m_eventDetails;
}


public void set_eventDetails(boolean val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
	p_obj.set_bool("eventDetails", val);
	m_eventDetails = val;
}
}


public SAWriter[] get_writers()
{
check_validity();
if(p_was_read == false) init();

return m_writers;
}


public void set_writers(SAWriter[] val)
{
synchronized(p_db) {
check_validity();
	p_obj.clean();
// Only each writer's ConfigObject is stored. A null array or a null element throws
// NullPointerException before set_objects runs, and the caller's array becomes the cached value
// without copying.
ConfigObject[] ref_val = new ConfigObject[val.length];
for(int i0 = 0; i0 < val.length; i0++) ref_val[i0] = val[i0].config_object();
p_obj.set_objects("writers", ref_val);
m_writers = val;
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
System.out.println(indent + "ch.cern.tdaq.cassandra.schema SAListener object:");
synchronized(p_db) {
System.out.println(indent + "  id: '" + UID() + "', class name: '" + class_name() + "'");
System.out.println(indent + "  severity: " + get_severity());
System.out.println(indent + "  domain: " + get_domain());
System.out.println(indent + "  message: " + get_message());
System.out.println(indent + "  action: " + get_action());
System.out.println(indent + "  eventDetails: " + get_eventDetails());

// get_writers is called on each use, but once the fields are loaded it returns the same cached
// array under this lock, so the printed count and elements agree.
if(get_writers().length > 0) {
System.out.print(indent + "  " + get_writers().length + " object(s) in writers : ");
	for(int i0 = 0; i0 < get_writers().length; i0++) {
		if(i0 != 0) System.out.print(", ");
		System.out.print("\"" + get_writers()[i0].UID() + '@' + get_writers()[i0].class_name() + "\"");
	}
	System.out.println("");
}
else System.out.println(indent + "  writers value is empty");
}
}


public void destroy(Configuration db)
{
// Destroys the object through the Configuration passed in rather than p_db, and leaves this
// wrapper's cached fields untouched.
db.destroy(config_object());
}
}
