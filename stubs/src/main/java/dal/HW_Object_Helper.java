/* Stand-in (module stubs/) for dal.HW_Object_Helper. */
package dal;

import config.ConfigObject;
import config.Configuration;

public class HW_Object_Helper {
	public static HW_Object get(Configuration db, ConfigObject obj) {
		return obj == null ? null : new HW_Object(db, obj);
	}
}
