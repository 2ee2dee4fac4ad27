package com.ibm.javart.xml;

import com.ibm.javart.JavartException;
import com.ibm.javart.util.JavartUtil;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML text to DOM and back, for the SOAP headers that programs give and receive as text.
 */
public class XMLUtils {

	private XMLUtils() {
	}

	/** A new empty, namespace-aware document. */
	public static Document newDocument() {
		try {
			return factory().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The root element of the XML text, in a document of its own. Text that is not well-formed
	 * raises EGL1565E.
	 */
	public static Element xmlStringToNode(String xml) throws JavartException {
		try {
			return factory().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new JavartException("EGL1565E", JavartUtil.errorMessage(null, "EGL1565E", e.getMessage()));
		}
	}

	/** The node and its descendants as XML text, without an XML declaration. */
	public static String nodeToXMLString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The local name of an element, also for one made without namespaces. */
	static String localName(Node node) {
		String name = node.getLocalName();
		if (name == null) {
			name = node.getNodeName();
			name = name.substring(name.indexOf(':') + 1);
		}
		return name;
	}

	private static DocumentBuilderFactory factory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}
}
