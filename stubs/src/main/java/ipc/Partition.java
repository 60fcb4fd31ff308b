/*
 * Stand-in for the TDAQ IPC partition (module stubs/, see stubs/README.md).
 * The world root is the folder named by TDAQ_IPC_INIT_REF ("file:/dir" or a plain path);
 * partition P exists while $ROOT/P/ exists, and a published object of IDL type T
 * ("is/repository", "rdb/cursor", ...) is the properties file $ROOT/P/T/<name>.
 */
package ipc;

import java.io.File;

public class Partition {
	private final String name;

	public Partition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static File root() {
		String ref = System.getenv("TDAQ_IPC_INIT_REF");
		if (ref == null || ref.isEmpty()) {
			ref = System.getProperty("user.home") + "/.tdaq_ipc";
		}
		return new File(ref.startsWith("file:") ? ref.substring("file:".length()) : ref);
	}

	public File directory() {
		return new File(root(), name);
	}

	public boolean isValid() {
		return directory().isDirectory();
	}

	/** The IDL type of a stand-in class is its package path: rdb.cursor gives "rdb/cursor". */
	public servant lookup(Class<?> type, String object) throws InvalidPartitionException, InvalidObjectException {
		return lookup(type.getName().replace('.', '/'), object);
	}

	public servant lookup(String type, String object) throws InvalidPartitionException, InvalidObjectException {
		if (!isValid()) {
			throw new InvalidPartitionException(name);
		}
		File f = objectFile(type, object);
		if (!f.isFile()) {
			throw new InvalidObjectException(type + "/" + object + " in partition " + name);
		}
		return new servant(f);
	}

	/** The names of the objects of one IDL type published in the partition. */
	public String[] objects(String type) {
		String[] names = new File(directory(), type).list();
		return names == null ? new String[0] : names;
	}

	private File objectFile(String type, String object) {
		return new File(new File(directory(), type), object);
	}
}
