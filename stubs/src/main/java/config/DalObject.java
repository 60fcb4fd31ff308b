/* Stand-in (module stubs/) for the TDAQ config DalObject: what generated DAL classes implement. */
package config;

public interface DalObject {
	String UID();

	String class_name();

	ConfigObject config_object();

	Configuration configuration_object();

	/** Rereads the object's values now (called by Configuration after a reload). */
	void update();

	/** Marks the cached values stale; with clean set, also cleans the config object. */
	void unread(boolean clean);
}
