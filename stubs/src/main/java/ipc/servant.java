/*
 * Stand-in for an IPC object reference (module stubs/): the properties file of a published
 * object. Its "time" key is the server's start time; once the file is gone every call throws.
 */
package ipc;

import ipc.servantPackage.ApplicationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class servant {
	private final File file;

	public servant(File file) {
		this.file = file;
	}

	/** The object's current properties; throws a RuntimeException when the server has gone. */
	public Properties properties() {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new RuntimeException("IPC object " + file + " is not reachable", e);
		}
		return p;
	}

	public ApplicationContext app_context() {
		return new ApplicationContext(Integer.parseInt(properties().getProperty("time", "0").trim()));
	}
}
