package org.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SOAP client's SoapObject (ksoap2, obfuscated as org.a.a.h): an element with a
 * namespace, a name and ordered properties. A request is built with b(name, value); a reply is
 * read with a(index) and a(name), where a property is either a nested h or the element's text.
 */
public class h {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public h(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** addProperty: appends a property; returns this object. */
	public h b(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** getProperty(index). */
	public Object a(int index) {
		return propertyValues.get(index);
	}

	/** getProperty(name): the first property of that name. */
	public Object a(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return propertyValues.get(index);
	}
}
