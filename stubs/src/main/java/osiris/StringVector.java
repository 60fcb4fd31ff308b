/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * a list of strings, as the SWIG vector<string>.
 */
package osiris;

public class StringVector extends SwigVector<String> {
}
