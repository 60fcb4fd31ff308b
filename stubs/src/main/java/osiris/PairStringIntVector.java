/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * a list of (name, index) pairs, as the SWIG vector<pair<string,int>>.
 */
package osiris;

public class PairStringIntVector extends SwigVector<PairStringInt> {
}
