/* Stand-in (module stubs/) for dal.OnlineSegment, the root segment of a partition (its OnlineInfrastructure). */
package dal;

import config.ConfigObject;
import config.Configuration;

public class OnlineSegment extends DalBase {
	OnlineSegment(Configuration db, ConfigObject obj) {
		super(db, obj);
	}
}
