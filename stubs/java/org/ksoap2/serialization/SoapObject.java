/*
 * A small stand-in for kSOAP2's SoapObject, written for this project: a request (the web method,
 * its namespace and its parameters) or an element of a response that holds child elements, each
 * child a SoapObject or a SoapPrimitive.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	private String namespace;
	private String name;
	private ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public boolean hasProperty(String name) {
		for (PropertyInfo p : properties)
			if (p.getName().equals(name))
				return true;
		return false;
	}

	/** The first child named so; a missing one is an error, as in kSOAP2. */
	public Object getProperty(String name) {
		for (PropertyInfo p : properties)
			if (p.getName().equals(name))
				return p.getValue();
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(String name) {
		return String.valueOf(getProperty(name));
	}
}
