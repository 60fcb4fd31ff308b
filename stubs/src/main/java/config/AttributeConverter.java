/* Stand-in (module stubs/) for a TDAQ config attribute converter (Configuration.register_converter), e.g. dal.SubstituteVariables. */
package config;

public interface AttributeConverter {
	/** Returns the value to use for attribute attribute of object obj; value is a String for string attributes. */
	Object convert(Object value, ConfigObject obj, String attribute);
}
