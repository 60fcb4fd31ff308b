/*
 * Stand-in for the OSIRIS P-BEAST reader bindings (module stubs/, see stubs/README.md):
 * the attributes of a class, one class_description each.
 */
package osiris;

public class ClassDescriptionVector extends SwigVector<class_description> {
}
