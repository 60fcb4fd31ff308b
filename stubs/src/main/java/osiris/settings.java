/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * global settings; verbose makes the readers report the files they read on standard error.
 */
package osiris;

public class settings {
	static boolean verbose = false;

	public static void set_verbose(boolean v) {
		verbose = v;
	}
}
