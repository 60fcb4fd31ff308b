/* Stand-in (module stubs/) for HLTPUDal.HLTRCApplication_Helper. */
package HLTPUDal;

import config.DalObject;

public class HLTRCApplication_Helper {
	/** The object as an HLTRCApplication, or null when its class does not derive from HLTRCApplication. */
	public static HLTRCApplication cast(DalObject o) {
		if (o == null || !o.configuration_object().try_cast(o.class_name(), "HLTRCApplication")) {
			return null;
		}
		return new HLTRCApplication(o.configuration_object(), o.config_object());
	}
}
