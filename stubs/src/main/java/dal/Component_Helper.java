/* Stand-in (module stubs/) for dal.Component_Helper. */
package dal;

import config.ConfigObject;
import config.Configuration;

public class Component_Helper {
	public static Component get(Configuration db, ConfigObject obj) {
		return obj == null ? null : new Component(db, obj);
	}
}
