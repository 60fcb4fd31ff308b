/* Stand-in (module stubs/) for a TDAQ config query: this stand-in supports only the empty query, which selects every object of the class. */
package config;

public class Query {
	public Query() {
	}
}
