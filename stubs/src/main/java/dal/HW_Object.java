/* Stand-in (module stubs/) for dal.HW_Object: hardware with a State (enabled) flag. */
package dal;

import config.ConfigObject;
import config.Configuration;

public class HW_Object extends DalBase {
	HW_Object(Configuration db, ConfigObject obj) {
		super(db, obj);
	}

	public boolean get_State() {
		return obj.get_bool("State");
	}
}
