/* Stand-in (module stubs/) for dal.AppConfig: one enabled application of a partition and its host. */
package dal;

public class AppConfig {
	private final BaseApplication app;
	private final Computer host;

	AppConfig(BaseApplication app, Computer host) {
		this.app = app;
		this.host = host;
	}

	public BaseApplication get_base_app() {
		return app;
	}

	/** The Computer of the application's RunsOn, or null when it has none. */
	public Computer get_host() {
		return host;
	}
}
