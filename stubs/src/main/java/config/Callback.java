/* Stand-in (module stubs/) for the TDAQ config change callback, given to Configuration.subscribe in a Subscription. */
package config;

public interface Callback {
	void process_changes(Change[] changes, Object parameter);
}
