/* Stand-in (module stubs/) for the EsperUtils nested IS object: the attributes of an IS object
 * held inside another one. */
package daq.EsperUtils;

import java.util.Map;
import java.util.TreeMap;

public class ISWrapObject {
	private Map<String, TypedObject> attributes = new TreeMap<String, TypedObject>();

	public Map<String, TypedObject> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, TypedObject> attributes) {
		this.attributes = attributes;
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
