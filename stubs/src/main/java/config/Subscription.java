/* Stand-in (module stubs/) for a TDAQ config subscription: a callback, its parameter and the classes it watches. */
package config;

import java.util.LinkedHashSet;
import java.util.Set;

public class Subscription {
	final Callback callback;
	final Object parameter;
	final Set<String> classes = new LinkedHashSet<String>();

	public Subscription(Callback callback, Object parameter) {
		this.callback = callback;
		this.parameter = parameter;
	}

	/** Watches objects of this class and of its subclasses; a subscription without classes watches all. */
	public void add(String class_name) {
		classes.add(class_name);
	}
}
