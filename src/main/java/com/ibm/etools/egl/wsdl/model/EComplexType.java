package com.ibm.etools.egl.wsdl.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A complex type of a WSDL's schema, as the runtime builds records from it
 * (services.Wsdl2EglTypeFactory): its name and namespace, its elements in order, each of an XML
 * Schema simple type or of another complex type, and for a type with simple content the XML
 * Schema type of its text.
 */
public class EComplexType implements Serializable {

	private static final long serialVersionUID = 70L;

	/** The namespace of XML Schema, of the simple types. */
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private final String namespace;
	private final String name;
	private final List<EElement> elements = new ArrayList<EElement>();
	private String simpleContentType;

	public EComplexType(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public List<EElement> getElements() {
		return elements;
	}

	/** Adds an element of an XML Schema simple type (its local name, e.g. "int"); returns this type. */
	public EComplexType addElement(String elementName, String xsdType, boolean nillable) {
		elements.add(new EElement(elementName, xsdType, null, nillable));
		return this;
	}

	/** Adds an element of a complex type; returns this type. */
	public EComplexType addElement(String elementName, EComplexType type, boolean nillable) {
		elements.add(new EElement(elementName, null, type, nillable));
		return this;
	}

	/** The XML Schema type of the text of a type with simple content, else null. */
	public String getSimpleContentType() {
		return simpleContentType;
	}

	public void setSimpleContentType(String xsdType) {
		simpleContentType = xsdType;
	}

	/** An element of a complex type: its name, its type and whether it may be nil. */
	public static class EElement implements Serializable {

		private static final long serialVersionUID = 70L;

		private final String name;
		private final String xsdType;
		private final EComplexType complexType;
		private final boolean nillable;

		EElement(String name, String xsdType, EComplexType complexType, boolean nillable) {
			this.name = name;
			this.xsdType = xsdType;
			this.complexType = complexType;
			this.nillable = nillable;
		}

		public String getName() {
			return name;
		}

		/** The local name of the XML Schema simple type, or null for an element of a complex type. */
		public String getXsdType() {
			return xsdType;
		}

		/** The complex type, or null for an element of a simple type. */
		public EComplexType getComplexType() {
			return complexType;
		}

		public boolean isNillable() {
			return nillable;
		}
	}
}
