/* Stand-in (module stubs/) for dal.Component: something a partition can disable (segments, applications). */
package dal;

import config.ConfigObject;
import config.Configuration;

public class Component extends DalBase {
	Component(Configuration db, ConfigObject obj) {
		super(db, obj);
	}

	/**
	 * True when the partition's Disabled list holds the component, or when the component is in the
	 * partition's segment tree only below disabled segments.
	 */
	public boolean disabled(Partition partition) {
		return partition.is_disabled(obj);
	}
}
