/*
 * Accessors of a SAListener configuration object: the severity, domain, message and action
 * strings, the eventDetails flag and the referenced SAWriter list, each with a setter.
 */
package ch.cern.tdaq.cassandra.schema;

import config.Configuration;
import config.DalObject;

public interface SAListener
extends DalObject
{
void print(String indent);
void destroy(Configuration db);

public String get_severity();

public void set_severity(String val);

public String get_domain();

public void set_domain(String val);

public String get_message();

public void set_message(String val);

public String get_action();

public void set_action(String val);

public boolean get_eventDetails();

public void set_eventDetails(boolean val);

public SAWriter[] get_writers();

public void set_writers(SAWriter[] val);

}
