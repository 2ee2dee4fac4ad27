package com.ibm.javart.xml;

import com.ibm.javart.BooleanValue;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.services.AssignService;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a record from an XML element, the inverse of EGLToXMLConverter: each field takes the
 * text of the child element of its XML name (namespaces are not compared), a nested record the
 * children of its element, an array one element for each matching child, in order; xsi:nil="true"
 * makes a nullable field null (an item that is not nullable is emptied); an item takes the text as
 * AssignService assigns it (an interval from xsd:duration). Child elements that no field names
 * are skipped.
 */
public class XMLtoEGLConverter {

	private XMLtoEGLConverter() {
	}

	/**
	 * Fills the record from the children of the node. With nullMissing, a field that has no
	 * element (all fields, when the node is null) becomes null, or empty when it is not
	 * nullable; otherwise it keeps its value.
	 */
	public static void convertContainer(Program program, Container container, Node node, boolean nullMissing)
			throws JavartException {
		if (node != null && isNil(node)) {
			if (container.nullStatus() != -2) {
				container.nullStatus(-1);
			}
			return;
		}
		if (container.nullStatus() == -1) {
			container.nullStatus(0);
		}
		for (Storage field : container.contents) {
			List<Element> matches = node == null ? new ArrayList<Element>()
					: children(node, EGLToXMLConverter.fieldName(container, field));
			Object target = field instanceof Reference ? ((Reference)field).valueObject() : field;
			if (target instanceof DynamicArray) {
				DynamicArray array = (DynamicArray)target;
				if (matches.isEmpty() && !nullMissing) {
					continue;
				}
				array.resize(program, 0);
				for (Element match : matches) {
					Object element = array.makeNewElement(program);
					setValue(program, element, match, nullMissing);
					array.appendObject(program, element);
				}
			} else if (target != null) {
				if (!matches.isEmpty()) {
					setValue(program, target, matches.get(0), nullMissing);
				} else if (nullMissing) {
					setNull(program, target);
				}
			}
		}
	}

	private static void setValue(Program program, Object target, Element element, boolean nullMissing)
			throws JavartException {
		if (target instanceof Container) {
			convertContainer(program, (Container)target, element, nullMissing);
		} else if (isNil(element)) {
			setNull(program, target);
		} else if (target instanceof BooleanValue) {
			String text = element.getTextContent().trim();
			Assign.run(program, target, Boolean.valueOf(text.equals("true") || text.equals("1")));
		} else if (target instanceof Value) {
			AssignService.run(program, target, element.getTextContent());
		}
	}

	private static void setNull(Program program, Object target) throws JavartException {
		if (target instanceof Container) {
			if (((Container)target).nullStatus() != -2) {
				((Container)target).nullStatus(-1);
			}
		} else if (target instanceof Value) {
			Assign.run(program, target, null);
		}
	}

	private static boolean isNil(Node node) {
		if (!(node instanceof Element)) {
			return false;
		}
		String nil = ((Element)node).getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil");
		return "true".equals(nil) || "1".equals(nil);
	}

	private static List<Element> children(Node node, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && localName.equals(XMLUtils.localName(child))) {
				list.add((Element)child);
			}
		}
		return list;
	}
}
