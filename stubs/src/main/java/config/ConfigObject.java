/*
 * Stand-in (module stubs/) for the TDAQ config ConfigObject: a handle on one object (class, id) of a
 * Configuration. Values are read from the database's current contents, so after a reload they are the
 * new ones; once the object is gone from the database (or the database is unloaded) is_valid() is false
 * and every access throws NotValidException.
 */
package config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigObject {
	private final Configuration db;
	private final String class_name;
	private final String id;

	ConfigObject(Configuration db, String class_name, String id) {
		this.db = db;
		this.class_name = class_name;
		this.id = id;
	}

	public String UID() {
		return id;
	}

	public String class_name() {
		return class_name;
	}

	public boolean is_valid() {
		return db.find_exact(class_name, id) != null;
	}

	/** The values are never cached here, so there is nothing to clean. */
	public void clean() {
	}

	private Configuration.Obj obj() {
		Configuration.Obj o = db.find_exact(class_name, id);
		if (o == null) {
			throw new NotValidException("object " + this + " is not valid");
		}
		return o;
	}

	private List<String> values(String attribute) {
		Configuration.Obj o = obj();
		List<String> v = o.attrs.get(attribute);
		if (v != null) {
			return v;
		}
		String[] def = db.attribute(class_name, attribute);
		if (def == null) {
			throw new NotFoundException("class " + class_name + " has no attribute " + attribute);
		}
		// not set in the file: the schema's init-value (or the type's zero)
		return "yes".equals(def[1]) ? new ArrayList<String>() : Arrays.asList(def[2]);
	}

	private String value(String attribute) {
		List<String> v = values(attribute);
		return v.isEmpty() ? "" : v.get(0);
	}

	public String get_string(String attribute) {
		return value(attribute);
	}

	public String[] get_strings(String attribute) {
		return values(attribute).toArray(new String[0]);
	}

	public boolean get_bool(String attribute) {
		String v = value(attribute).trim();
		return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
	}

	public int get_int(String attribute) {
		String v = value(attribute).trim();
		return v.isEmpty() ? 0 : Long.decode(v).intValue();
	}

	private List<Configuration.Ref> refs(String relationship) {
		Configuration.Obj o = obj();
		List<Configuration.Ref> r = o.rels.get(relationship);
		if (r != null) {
			return r;
		}
		if (db.relationship(class_name, relationship) == null) {
			throw new NotFoundException("class " + class_name + " has no relationship " + relationship);
		}
		return new ArrayList<Configuration.Ref>();
	}

	/** The first object of the relationship, or null when it is empty. */
	public ConfigObject get_object(String relationship) {
		List<Configuration.Ref> r = refs(relationship);
		return r.isEmpty() ? null : db.get_object(r.get(0).cls(), r.get(0).id());
	}

	public ConfigObject[] get_objects(String relationship) {
		List<Configuration.Ref> r = refs(relationship);
		ConfigObject[] result = new ConfigObject[r.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = db.get_object(r.get(i).cls(), r.get(i).id());
		}
		return result;
	}

	public void set_string(String attribute, String value) {
		set(attribute, value == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value)));
	}

	public void set_strings(String attribute, String[] values) {
		set(attribute, new ArrayList<String>(Arrays.asList(values)));
	}

	public void set_bool(String attribute, boolean value) {
		set(attribute, new ArrayList<String>(Arrays.asList(value ? "1" : "0")));
	}

	private void set(String attribute, List<String> v) {
		synchronized (db) {
			obj().attrs.put(attribute, v);
		}
	}

	public void set_object(String relationship, ConfigObject value) {
		set_objects(relationship, value == null ? new ConfigObject[0] : new ConfigObject[] { value });
	}

	public void set_objects(String relationship, ConfigObject[] values) {
		List<Configuration.Ref> r = new ArrayList<Configuration.Ref>();
		for (ConfigObject v : values) {
			r.add(new Configuration.Ref(v.class_name, v.id));
		}
		synchronized (db) {
			obj().rels.put(relationship, r);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ConfigObject && ((ConfigObject) o).db == db && ((ConfigObject) o).class_name.equals(class_name)
				&& ((ConfigObject) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + class_name.hashCode();
	}

	@Override
	public String toString() {
		return id + "@" + class_name;
	}
}
