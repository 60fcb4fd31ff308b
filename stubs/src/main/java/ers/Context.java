/* Stand-in (module stubs/) for the ERS context of an issue: where it was raised. A local issue
 * takes the application name from TDAQ_APPLICATION_NAME and the host name of this machine. */
package ers;

import java.net.InetAddress;

public class Context {
	private final String application;
	private final String host;

	public Context(String application, String host) {
		this.application = application;
		this.host = host;
	}

	static Context local() {
		String app = System.getenv("TDAQ_APPLICATION_NAME");
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "localhost";
		}
		return new Context(app == null ? "unknown" : app, host);
	}

	public String application_name() {
		return application;
	}

	public String host_name() {
		return host;
	}
}
