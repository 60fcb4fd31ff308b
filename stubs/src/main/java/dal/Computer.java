/* Stand-in (module stubs/) for dal.Computer (an HW_Object), the host an application RunsOn. */
package dal;

import config.ConfigObject;
import config.Configuration;

public class Computer extends HW_Object {
	Computer(Configuration db, ConfigObject obj) {
		super(db, obj);
	}
}
