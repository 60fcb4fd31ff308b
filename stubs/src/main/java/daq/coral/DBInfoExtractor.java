/*
 * Stand-in for CORAL's database lookup (module stubs/, see stubs/README.md): a logical or
 * service name is looked up in the file dblookup.properties of the folder named by the
 * environment variable CORAL_DBLOOKUP_PATH, one line a name: name=jdbcurl,user,password
 * (the name ends at the first '=', user and password are the last two comma-separated fields;
 * blank lines and lines starting with '#' are skipped).
 */
package daq.coral;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class DBInfoExtractor {
	public static class BadInfoException extends Exception {
		public BadInfoException(String message) {
			super(message);
		}
	}

	private final String connectionString;
	private final String user;
	private final String password;

	private DBInfoExtractor(String connectionString, String user, String password) {
		this.connectionString = connectionString;
		this.user = user;
		this.password = password;
	}

	public static DBInfoExtractor createFromLogicalName(String name) throws BadInfoException {
		return lookup(name);
	}

	public static DBInfoExtractor createFromServiceName(String name) throws BadInfoException {
		return lookup(name);
	}

	private static DBInfoExtractor lookup(String name) throws BadInfoException {
		String dir = System.getenv("CORAL_DBLOOKUP_PATH");
		if (dir == null) {
			throw new BadInfoException("CORAL_DBLOOKUP_PATH is not set, cannot resolve " + name);
		}
		File file = new File(dir, "dblookup.properties");
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath());
		} catch (IOException e) {
			throw new BadInfoException("cannot read " + file + ": " + e);
		}
		for (String line : lines) {
			int eq = line.indexOf('=');
			if (line.trim().startsWith("#") || eq < 0 || !line.substring(0, eq).trim().equals(name)) {
				continue;
			}
			String entry = line.substring(eq + 1).trim();
			int c2 = entry.lastIndexOf(',');
			int c1 = c2 < 0 ? -1 : entry.lastIndexOf(',', c2 - 1);
			if (c1 < 0) {
				throw new BadInfoException("bad entry for " + name + " in " + file + ": expected jdbcurl,user,password");
			}
			return new DBInfoExtractor(entry.substring(0, c1).trim(), entry.substring(c1 + 1, c2).trim(), entry.substring(c2 + 1).trim());
		}
		throw new BadInfoException("unknown database name " + name + " in " + file);
	}

	public String getConnectionString() {
		return connectionString;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
