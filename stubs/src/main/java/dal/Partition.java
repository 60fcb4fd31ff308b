/*
 * Stand-in (module stubs/) for dal.Partition, on the core schema of stubs/src/main/resources/dal/core.schema.xml:
 * the segment tree is the OnlineInfrastructure segment with its own Segments and the partition's
 * Segments below it, each segment with its Segments and Applications; Disabled lists the disabled
 * components, and everything below a disabled segment is disabled too.
 */
package dal;

import config.ConfigObject;
import config.Configuration;
import config.NotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Partition extends DalBase {
	Partition(Configuration db, ConfigObject obj) {
		super(db, obj);
	}

	/** The OnlineInfrastructure segment, or null when it is not set. */
	public OnlineSegment get_OnlineInfrastructure() {
		ConfigObject o = obj.get_object("OnlineInfrastructure");
		return o == null ? null : new OnlineSegment(db, o);
	}

	private Set<ConfigObject> disabled_set() {
		return new HashSet<ConfigObject>(Arrays.asList(obj.get_objects("Disabled")));
	}

	private List<ConfigObject> nested(ConfigObject seg) {
		List<ConfigObject> l = new ArrayList<ConfigObject>(Arrays.asList(seg.get_objects("Segments")));
		if (seg.equals(obj.get_object("OnlineInfrastructure"))) {
			l.addAll(Arrays.asList(obj.get_objects("Segments")));
		}
		return l;
	}

	private SegConfig build(ConfigObject seg, boolean parent_disabled, Set<ConfigObject> off, Set<ConfigObject> path) {
		SegConfig sc = new SegConfig(seg, parent_disabled || off.contains(seg));
		if (path.add(seg)) {
			for (ConfigObject s : nested(seg)) {
				sc.nested.add(build(s, sc.disabled, off, path));
			}
			path.remove(seg);
		}
		return sc;
	}

	private SegConfig root() {
		ConfigObject online = obj.get_object("OnlineInfrastructure");
		if (online == null) {
			throw new NotFoundException("partition " + UID() + " has no OnlineInfrastructure");
		}
		return build(online, false, disabled_set(), new HashSet<ConfigObject>());
	}

	private static SegConfig find(SegConfig sc, String name) {
		if (sc.get_seg_id().equals(name)) {
			return sc;
		}
		for (SegConfig n : sc.nested) {
			SegConfig f = find(n, name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The segment of this name in the partition's segment tree, with all its nested segments (the
	 * only call passes nested true and depth Integer.MAX_VALUE; both are ignored); NotFoundException
	 * when the tree has no such segment.
	 */
	public SegConfig get_segment(String name, boolean nested, int depth) {
		SegConfig sc = find(root(), name);
		if (sc == null) {
			throw new NotFoundException("segment " + name + " is not in partition " + UID());
		}
		return sc;
	}

	/**
	 * The enabled applications of enabled segments whose class (or a superclass) is in classes, or
	 * all of them when classes is null; ids and computers are ignored (every caller passes null).
	 */
	public AppConfig[] get_all_applications(String[] classes, String[] ids, Computer[] computers) {
		List<AppConfig> result = new ArrayList<AppConfig>();
		collect(root(), disabled_set(), classes, result, new HashSet<ConfigObject>());
		return result.toArray(new AppConfig[0]);
	}

	private void collect(SegConfig sc, Set<ConfigObject> off, String[] classes, List<AppConfig> result,
			Set<ConfigObject> seen) {
		if (sc.disabled) {
			return;
		}
		for (ConfigObject app : sc.seg.get_objects("Applications")) {
			if (off.contains(app) || !seen.add(app)) {
				continue;
			}
			ConfigObject host = app.get_object("RunsOn");
			if (classes != null && Arrays.stream(classes).noneMatch(c -> db.try_cast(app.class_name(), c))) {
				continue;
			}
			result.add(new AppConfig(new BaseApplication(db, app), host == null ? null : new Computer(db, host)));
		}
		for (SegConfig n : sc.nested) {
			collect(n, off, classes, result, seen);
		}
	}

	/** See Component.disabled. */
	boolean is_disabled(ConfigObject component) {
		Set<ConfigObject> off = disabled_set();
		if (off.contains(component)) {
			return true;
		}
		ConfigObject online = obj.get_object("OnlineInfrastructure");
		if (online == null) {
			return false;
		}
		// 0: not in the tree, 1: only below disabled segments, 2: reachable through enabled segments
		return reach(build(online, false, off, new HashSet<ConfigObject>()), component) == 1;
	}

	private static int reach(SegConfig sc, ConfigObject target) {
		int r = 0;
		boolean here = sc.seg.equals(target) || Arrays.asList(sc.seg.get_objects("Applications")).contains(target);
		if (here) {
			r = sc.disabled ? 1 : 2;
		}
		for (SegConfig n : sc.nested) {
			r = Math.max(r, reach(n, target));
		}
		return r;
	}
}
