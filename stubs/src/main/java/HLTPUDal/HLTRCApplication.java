/* Stand-in (module stubs/) for HLTPUDal.HLTRCApplication: the HLT run-control application and its number of forked processing units. */
package HLTPUDal;

import config.ConfigObject;
import config.Configuration;

public class HLTRCApplication extends dal.DalBase {
	HLTRCApplication(Configuration db, ConfigObject obj) {
		super(db, obj);
	}

	public int get_numForks() {
		return obj.get_int("numForks");
	}
}
