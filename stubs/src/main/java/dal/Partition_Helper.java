/* Stand-in (module stubs/) for dal.Partition_Helper. */
package dal;

import config.Configuration;
import config.NotFoundException;

public class Partition_Helper {
	/** The Partition object with this id, or null when the database has none. */
	public static Partition get(Configuration db, String id) {
		try {
			return new Partition(db, db.get_object("Partition", id));
		} catch (NotFoundException e) {
			return null;
		}
	}
}
