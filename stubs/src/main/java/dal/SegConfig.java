/* Stand-in (module stubs/) for dal.SegConfig: a segment in a partition's segment tree. */
package dal;

import config.ConfigObject;

import java.util.ArrayList;
import java.util.List;

public class SegConfig {
	final ConfigObject seg;
	final boolean disabled;
	final List<SegConfig> nested = new ArrayList<SegConfig>();

	SegConfig(ConfigObject seg, boolean disabled) {
		this.seg = seg;
		this.disabled = disabled;
	}

	public String get_seg_id() {
		return seg.UID();
	}

	public SegConfig[] get_nested_segments() {
		return nested.toArray(new SegConfig[0]);
	}

	/** Disabled in the partition itself or through a disabled parent segment. */
	public boolean is_disabled() {
		return disabled;
	}
}
