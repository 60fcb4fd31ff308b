/* Stand-in (module stubs/): common part of the dal stand-in classes; they read their ConfigObject live, so there is nothing to reread. */
package dal;

import config.ConfigObject;
import config.Configuration;
import config.DalObject;

public abstract class DalBase implements DalObject {
	protected final Configuration db;
	protected final ConfigObject obj;

	protected DalBase(Configuration db, ConfigObject obj) {
		this.db = db;
		this.obj = obj;
	}

	public String UID() {
		return obj.UID();
	}

	public String class_name() {
		return obj.class_name();
	}

	public ConfigObject config_object() {
		return obj;
	}

	public Configuration configuration_object() {
		return db;
	}

	public void update() {
	}

	public void unread(boolean clean) {
	}
}
