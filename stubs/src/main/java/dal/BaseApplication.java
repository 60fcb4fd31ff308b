/* Stand-in (module stubs/) for dal.BaseApplication, what AppConfig.get_base_app returns. */
package dal;

import config.ConfigObject;
import config.Configuration;

public class BaseApplication extends DalBase {
	BaseApplication(Configuration db, ConfigObject obj) {
		super(db, obj);
	}
}
