package com.ibm.javart.xml;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.operations.ConvertToString;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.services.DurationConversions;
import com.ibm.javart.util.JavartRecordHelper;

import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a record as an XML element: one child element for each field, in field order, named by
 * the record's helper (getFieldName) or after the field. A nested record gives a nested element,
 * an array one element for each of its elements, a null item or record an element with
 * xsi:nil="true"; a reference that refers to nothing gives no element; an interval is written as
 * xsd:duration (DurationConversions). The element of a record is named by the properties "name"
 * and "namespace" of its helper's XMLProperties, by default after the record without a namespace;
 * its children are in no namespace unless "elementFormDefault" is "qualified".
 */
public class EGLToXMLConverter {

	/** XMLProperties key of the element name of a record. */
	public static final String NAME = "name";
	/** XMLProperties key of the namespace of a record's element. */
	public static final String NAMESPACE = "namespace";
	/** XMLProperties key that makes the field elements take the record's namespace ("qualified"). */
	public static final String ELEMENT_FORM = "elementFormDefault";

	private static final String PREFIX = "ns1";

	private EGLToXMLConverter() {
	}

	/** The record as the root element of a new document. */
	public static Element convertContainer(Program program, Container container) throws JavartException {
		return appendContainer(program, XMLUtils.newDocument(), container, elementName(container));
	}

	/** The qualified name of the element that a record is written as. */
	public static QName elementName(Container container) throws JavartException {
		Properties props = properties(container);
		return new QName(props.getProperty(NAMESPACE, ""), props.getProperty(NAME, container.name()));
	}

	/** Appends the record as a new element of the name to the parent (a document or an element). */
	public static Element appendContainer(Program program, Node parent, Container container, QName name)
			throws JavartException {
		Element element = appendElement(parent, name);
		if (container.nullStatus() == -1) {
			setNil(element);
			return element;
		}
		Properties props = properties(container);
		String fieldNamespace = "qualified".equals(props.getProperty(ELEMENT_FORM)) ? name.getNamespaceURI() : "";
		for (Storage field : container.contents) {
			appendField(program, element, field, new QName(fieldNamespace, fieldName(container, field)));
		}
		return element;
	}

	/** The XML name of a field of the record: its helper's mapping, else the field's name. */
	static String fieldName(Container container, Storage field) throws JavartException {
		JavartRecordHelper helper = container.helper();
		String name = helper == null ? null : helper.getFieldName(field.name());
		return name == null ? field.name() : name;
	}

	private static void appendField(Program program, Element parent, Object field, QName name) throws JavartException {
		if (field instanceof Reference) {
			field = ((Reference)field).valueObject();
		}
		if (field == null) {
			return;
		}
		if (field instanceof DynamicArray) {
			DynamicArray array = (DynamicArray)field;
			for (int i = 0; i < array.getSize(program); i++) {
				appendField(program, parent, array.get(i), name);
			}
		} else if (field instanceof Container) {
			appendContainer(program, parent, (Container)field, name);
		} else {
			Element element = appendElement(parent, name);
			if (field instanceof Value && ((Value)field).getNullStatus() == -1) {
				setNil(element);
			} else if (field instanceof MonthIntervalValue) {
				element.setTextContent(DurationConversions.toDuration(program, (MonthIntervalValue)field));
			} else if (field instanceof SecondIntervalValue) {
				element.setTextContent(DurationConversions.toDuration(program, (SecondIntervalValue)field));
			} else {
				element.setTextContent(ConvertToString.run(program, field));
			}
		}
	}

	/**
	 * A new element of the name under the parent. A namespace gets the prefix ns1, declared where
	 * the parent does not already bind it to that namespace.
	 */
	private static Element appendElement(Node parent, QName name) {
		Document doc = parent instanceof Document ? (Document)parent : parent.getOwnerDocument();
		String ns = name.getNamespaceURI();
		Element element;
		if (ns.length() == 0) {
			element = doc.createElementNS(null, name.getLocalPart());
		} else {
			element = doc.createElementNS(ns, PREFIX + ":" + name.getLocalPart());
			if (!ns.equals(parent.lookupNamespaceURI(PREFIX))) {
				element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + PREFIX, ns);
			}
		}
		parent.appendChild(element);
		return element;
	}

	private static void setNil(Element element) {
		element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi",
				XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
		element.setAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "xsi:nil", "true");
	}

	private static Properties properties(Container container) throws JavartException {
		JavartRecordHelper helper = container.helper();
		return helper == null ? new Properties() : helper.XMLProperties();
	}
}
