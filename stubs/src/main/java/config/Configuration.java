/*
 * Stand-in (module stubs/) for the TDAQ config Configuration, the OKS/RDB configuration database
 * (see stubs/README.md, "Configuration"):
 *   "oksconfig:<file>"            reads the OKS XML data file and every file it includes;
 *   "rdbconfig:<server>@<partition>" reads the file named by the "file" key of the IPC object
 *                                 rdb/cursor/<server> of the partition.
 * Includes are looked up relative to the including file (or class-path resource), then on the
 * class path (the core dal schema ships as dal/core.schema.xml).
 * subscribe() polls the loaded files every 500 ms; on a change it reloads them, rereads the DAL
 * objects registered with add() and calls the subscriptions' callbacks with one Change per class.
 */
package config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Configuration {
	private static final Log log = LogFactory.getLog(Configuration.class);

	static final long POLL_MS = 500;

	record Ref(String cls, String id) {
	}

	/** One object as read from a data file: attribute values as strings, relationship values as references. */
	static final class Obj {
		final String cls;
		final String id;
		final Map<String, List<String>> attrs = new LinkedHashMap<String, List<String>>();
		final Map<String, List<Ref>> rels = new LinkedHashMap<String, List<Ref>>();

		Obj(String cls, String id) {
			this.cls = cls;
			this.id = id;
		}

		boolean same(Obj o) {
			return attrs.equals(o.attrs) && rels.equals(o.rels);
		}
	}

	/** One schema class: direct superclasses, attributes (name to {type, is-multi-value, init-value}), relationships (name to class-type). */
	static final class ClassDef {
		final List<String> supers = new ArrayList<String>();
		final Map<String, String[]> attrs = new HashMap<String, String[]>();
		final Map<String, String> rels = new HashMap<String, String>();
	}

	private final String spec;
	private final URL main;
	private volatile Map<String, ClassDef> schema = new HashMap<String, ClassDef>();
	private volatile Map<String, Map<String, Obj>> objects = new LinkedHashMap<String, Map<String, Obj>>();
	private Map<File, List<Long>> stamps = new HashMap<File, List<Long>>();
	private final Map<String, Map<String, DalObject>> cache = new HashMap<String, Map<String, DalObject>>();
	private final List<AttributeConverter> converters = new CopyOnWriteArrayList<AttributeConverter>();
	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
	private Thread watcher;

	public Configuration(String spec) {
		this.spec = spec;
		this.main = locate(spec);
		load();
	}

	public static boolean is_debug() {
		return System.getenv("TDAQ_CONFIG_DEBUG") != null;
	}

	@Override
	public String toString() {
		return spec;
	}

	// ---- where the data file is

	private static URL locate(String spec) {
		int colon = spec.indexOf(':');
		String impl = colon < 0 ? "" : spec.substring(0, colon);
		String arg = spec.substring(colon + 1);
		if (impl.equals("oksconfig")) {
			URL u = resolve(null, arg);
			if (u == null) {
				throw new SystemException("cannot find OKS file " + arg);
			}
			return u;
		}
		if (impl.equals("rdbconfig")) {
			int at = arg.indexOf('@');
			if (at < 0) {
				throw new SystemException("bad rdbconfig specification " + spec + " (rdbconfig:SERVER@PARTITION)");
			}
			ipc.Partition p = new ipc.Partition(arg.substring(at + 1));
			String file;
			try {
				file = p.lookup(rdb.cursor.class, arg.substring(0, at)).properties().getProperty("file");
			} catch (Exception e) {
				throw new SystemException("RDB server " + arg + " is not available: " + e.getMessage(), e);
			}
			if (file == null || file.trim().isEmpty()) {
				throw new SystemException("RDB server " + arg + " serves no file (no file= key)");
			}
			File f = new File(file.trim());
			if (!f.isAbsolute()) {
				f = new File(p.directory(), file.trim());
			}
			if (!f.isFile()) {
				throw new SystemException("RDB server " + arg + " serves missing file " + f);
			}
			return toURL(f);
		}
		throw new SystemException("unknown configuration implementation in " + spec
				+ " (oksconfig:FILE or rdbconfig:SERVER@PARTITION)");
	}

	private static URL toURL(File f) {
		try {
			return f.getAbsoluteFile().toURI().toURL();
		} catch (Exception e) {
			throw new SystemException("bad file name " + f, e);
		}
	}

	/** The file path relative to base (or absolute), or on the class path; null if none. */
	private static URL resolve(URL base, String path) {
		File f = new File(path);
		if (f.isAbsolute() || base == null) {
			if (f.isFile()) {
				return toURL(f);
			}
		} else if (base.getProtocol().equals("file")) {
			File rel = new File(new File(base.getPath()).getParentFile(), path);
			if (rel.isFile()) {
				return toURL(rel);
			}
		} else {
			try {
				URL u = new URL(base, path);
				try (InputStream in = u.openStream()) {
					return u;
				}
			} catch (Exception e) {
				// not next to the including resource
			}
		}
		return Configuration.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
	}

	// ---- reading OKS XML

	private void load() {
		Map<String, ClassDef> s = new HashMap<String, ClassDef>();
		Map<String, Map<String, Obj>> o = new LinkedHashMap<String, Map<String, Obj>>();
		Map<File, List<Long>> st = new HashMap<File, List<Long>>();
		read(main, new LinkedHashSet<String>(), s, o, st);
		synchronized (this) {
			schema = s;
			objects = o;
			stamps = st;
		}
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setValidating(false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder();
	}

	private static void read(URL url, Set<String> seen, Map<String, ClassDef> s, Map<String, Map<String, Obj>> o,
			Map<File, List<Long>> st) {
		if (!seen.add(url.toString())) {
			return;
		}
		Element root;
		try (InputStream in = url.openStream()) {
			if (url.getProtocol().equals("file")) {
				File f = new File(url.getPath());
				st.put(f, List.of(f.lastModified(), f.length()));
			}
			root = builder().parse(in, url.toString()).getDocumentElement();
		} catch (Exception e) {
			throw new SystemException("cannot read OKS file " + url + ": " + e.getMessage(), e);
		}
		if (!root.getTagName().equals("oks-data") && !root.getTagName().equals("oks-schema")) {
			throw new SystemException(url + " is not an OKS file (root element " + root.getTagName() + ")");
		}
		for (Element inc : children(root, "include")) {
			for (Element file : children(inc, "file")) {
				String path = file.getAttribute("path");
				URL u = resolve(url, path);
				if (u == null) {
					throw new SystemException("cannot find file " + path + " included by " + url);
				}
				read(u, seen, s, o, st);
			}
		}
		for (Element c : children(root, "class")) {
			ClassDef d = new ClassDef();
			for (Element e : children(c, "superclass")) {
				d.supers.add(e.getAttribute("name"));
			}
			for (Element e : children(c, "attribute")) {
				d.attrs.put(e.getAttribute("name"), new String[] { e.getAttribute("type"),
						e.getAttribute("is-multi-value"), e.getAttribute("init-value") });
			}
			for (Element e : children(c, "relationship")) {
				d.rels.put(e.getAttribute("name"), e.getAttribute("class-type"));
			}
			s.put(c.getAttribute("name"), d);
		}
		for (Element e : children(root, "obj")) {
			Obj obj = new Obj(e.getAttribute("class"), e.getAttribute("id"));
			for (Element a : children(e, "attr")) {
				List<String> v = new ArrayList<String>();
				if (a.hasAttribute("val")) {
					v.add(a.getAttribute("val"));
				}
				for (Element d : children(a, "data")) {
					v.add(d.getAttribute("val"));
				}
				obj.attrs.put(a.getAttribute("name"), v);
			}
			for (Element r : children(e, "rel")) {
				List<Ref> v = new ArrayList<Ref>();
				if (r.hasAttribute("id") && !r.getAttribute("id").isEmpty()) {
					v.add(new Ref(r.getAttribute("class"), r.getAttribute("id")));
				}
				for (Element d : children(r, "ref")) {
					v.add(new Ref(d.getAttribute("class"), d.getAttribute("id")));
				}
				obj.rels.put(r.getAttribute("name"), v);
			}
			o.computeIfAbsent(obj.cls, k -> new LinkedHashMap<String, Obj>()).put(obj.id, obj);
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	// ---- schema

	/** True when class from is class to or derives from it (through the schema's superclasses). */
	public boolean try_cast(String from, String to) {
		if (from.equals(to)) {
			return true;
		}
		ClassDef d = schema.get(from);
		if (d != null) {
			for (String sup : d.supers) {
				if (try_cast(sup, to)) {
					return true;
				}
			}
		}
		return false;
	}

	/** {type, is-multi-value, init-value} of an attribute of the class or its superclasses, or null. */
	String[] attribute(String cls, String name) {
		ClassDef d = schema.get(cls);
		if (d == null) {
			return null;
		}
		if (d.attrs.containsKey(name)) {
			return d.attrs.get(name);
		}
		for (String sup : d.supers) {
			String[] a = attribute(sup, name);
			if (a != null) {
				return a;
			}
		}
		return null;
	}

	String relationship(String cls, String name) {
		ClassDef d = schema.get(cls);
		if (d == null) {
			return null;
		}
		if (d.rels.containsKey(name)) {
			return d.rels.get(name);
		}
		for (String sup : d.supers) {
			String r = relationship(sup, name);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	// ---- objects

	Obj find_exact(String cls, String id) {
		Map<String, Obj> m = objects.get(cls);
		return m == null ? null : m.get(id);
	}

	/** The object with this id of the class or of a class derived from it; NotFoundException if none. */
	public ConfigObject get_object(String class_name, String id) {
		Obj o = find_exact(class_name, id);
		if (o == null) {
			for (Map.Entry<String, Map<String, Obj>> e : objects.entrySet()) {
				if (e.getValue().containsKey(id) && try_cast(e.getKey(), class_name)) {
					o = e.getValue().get(id);
					break;
				}
			}
		}
		if (o == null) {
			throw new NotFoundException("object " + id + "@" + class_name + " not found in " + spec);
		}
		return new ConfigObject(this, o.cls, o.id);
	}

	/** All objects of the class and of its subclasses, in file order. */
	public ConfigObject[] get_objects(String class_name, Query query) {
		// The query argument is ignored in this stub, so every object of the class and its
		// subclasses is returned, whereas the TDAQ config library returns only the objects that
		// match the query.
		List<ConfigObject> result = new ArrayList<ConfigObject>();
		for (Map.Entry<String, Map<String, Obj>> e : objects.entrySet()) {
			if (try_cast(e.getKey(), class_name)) {
				for (Obj o : e.getValue().values()) {
					result.add(new ConfigObject(this, o.cls, o.id));
				}
			}
		}
		return result.toArray(new ConfigObject[0]);
	}

	/** A new empty object, in memory only (the file is not written); at names its file, unused here. */
	public synchronized ConfigObject create(String at, String class_name, String id) {
		if (find_exact(class_name, id) != null) {
			throw new SystemException("object " + id + "@" + class_name + " already exists");
		}
		objects.computeIfAbsent(class_name, k -> new LinkedHashMap<String, Obj>()).put(id, new Obj(class_name, id));
		return new ConfigObject(this, class_name, id);
	}

	public ConfigObject create(ConfigObject at, String class_name, String id) {
		return create((String) null, class_name, id);
	}

	/** Removes the object from memory (the file is not written). */
	public synchronized void destroy(ConfigObject obj) {
		Map<String, Obj> m = objects.get(obj.class_name());
		if (m == null || m.remove(obj.UID()) == null) {
			throw new NotFoundException("object " + obj + " not found in " + spec);
		}
	}

	// ---- the DAL objects cache of the generated helpers

	public synchronized DalObject get(String class_name, String id) {
		Map<String, DalObject> m = cache.get(class_name);
		return m == null ? null : m.get(id);
	}

	public DalObject get(String class_name, ConfigObject obj) {
		return get(class_name, obj.UID());
	}

	public synchronized void add(String class_name, String id, DalObject obj) {
		cache.computeIfAbsent(class_name, k -> new HashMap<String, DalObject>()).put(id, obj);
	}

	// ---- converters

	public void register_converter(AttributeConverter converter) {
		converters.add(converter);
	}

	public Object convert(Object value, ConfigObject obj, String attribute) {
		for (AttributeConverter c : converters) {
			value = c.convert(value, obj, attribute);
		}
		return value;
	}

	// ---- change notification

	public synchronized void subscribe(Subscription subscription) {
		subscriptions.add(subscription);
		if (watcher == null) {
			watcher = new Thread(this::watch, "config-watch " + spec);
			watcher.setDaemon(true);
			watcher.start();
		}
	}

	public synchronized void unsubscribe() {
		subscriptions.clear();
		if (watcher != null) {
			watcher.interrupt();
			watcher = null;
		}
	}

	/** Forgets the data: every ConfigObject and DAL object of this database becomes invalid. */
	public synchronized void unload() {
		unsubscribe();
		objects = new LinkedHashMap<String, Map<String, Obj>>();
		cache.clear();
	}

	private void watch() {
		Thread me = Thread.currentThread();
		while (true) {
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (watcher != me) {
					return;
				}
			}
			if (changed()) {
				try {
					reload();
				} catch (RuntimeException e) {
					log.warn("Reload of " + spec + " failed, will retry: " + e.getMessage());
				}
			}
		}
	}

	private synchronized boolean changed() {
		for (Map.Entry<File, List<Long>> e : stamps.entrySet()) {
			if (!e.getValue().equals(List.of(e.getKey().lastModified(), e.getKey().length()))) {
				return true;
			}
		}
		return false;
	}

	private void reload() {
		Map<String, Map<String, Obj>> before = objects;
		load();
		Map<String, Map<String, Obj>> after = objects;
		List<Change> changes = new ArrayList<Change>();
		Set<String> classes = new LinkedHashSet<String>(before.keySet());
		classes.addAll(after.keySet());
		for (String cls : classes) {
			Map<String, Obj> b = before.getOrDefault(cls, Map.of());
			Map<String, Obj> a = after.getOrDefault(cls, Map.of());
			List<String> created = new ArrayList<String>(), modified = new ArrayList<String>(), removed = new ArrayList<String>();
			for (Obj o : a.values()) {
				if (!b.containsKey(o.id)) {
					created.add(o.id);
				} else if (!o.same(b.get(o.id))) {
					modified.add(o.id);
				}
			}
			for (String id : b.keySet()) {
				if (!a.containsKey(id)) {
					removed.add(id);
				}
			}
			if (!created.isEmpty() || !modified.isEmpty() || !removed.isEmpty()) {
				changes.add(new Change(cls, created.toArray(new String[0]), modified.toArray(new String[0]),
						removed.toArray(new String[0])));
			}
		}
		log.info("Reloaded " + spec + ": " + changes);
		synchronized (this) {
			// update() may register more wrappers through the helpers, so walk a copy
			for (Map<String, DalObject> m : cache.values()) {
				for (DalObject d : new ArrayList<DalObject>(m.values())) {
					if (!d.config_object().is_valid()) {
						d.unread(true);
						m.values().remove(d);
					}
				}
			}
			for (Map<String, DalObject> m : new ArrayList<Map<String, DalObject>>(cache.values())) {
				for (DalObject d : new ArrayList<DalObject>(m.values())) {
					try {
						d.update();
					} catch (RuntimeException e) {
						log.warn("Cannot reread " + d.UID() + "@" + d.class_name() + ": " + e);
						d.unread(true);
					}
				}
			}
		}
		if (changes.isEmpty()) {
			return;
		}
		for (Subscription s : subscriptions) {
			List<Change> mine = new ArrayList<Change>();
			for (Change c : changes) {
				boolean match = s.classes.isEmpty();
				for (String w : s.classes) {
					match |= try_cast(c.get_class_name(), w);
				}
				if (match) {
					mine.add(c);
				}
			}
			if (!mine.isEmpty()) {
				try {
					s.callback.process_changes(mine.toArray(new Change[0]), s.parameter);
				} catch (RuntimeException e) {
					log.error("Configuration callback failed: " + e, e);
				}
			}
		}
	}
}
