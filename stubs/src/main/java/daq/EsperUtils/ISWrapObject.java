/* Stand-in (module stubs/) for the EsperUtils nested IS object: the attributes of an IS object
 * held inside another one, with its name and description. */
package daq.EsperUtils;

import java.util.Map;
import java.util.TreeMap;

public class ISWrapObject {
	private String name;
	private String description;
	private Map<String, TypedObject> attributes = new TreeMap<String, TypedObject>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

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
