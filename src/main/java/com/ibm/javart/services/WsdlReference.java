package com.ibm.javart.services;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.ValueNode;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartRecordHelper;
import com.ibm.javart.xml.EGLToXMLConverter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The client reference of one operation of a SOAP service that only its WSDL describes, for the
 * SOAP forwarder of the service dispatcher (RestServiceDelegate.invokeSoapService, through
 * JAXWSProxy). From the WSDL at a location (a URL, else a file name; the documents are kept in
 * RuntimeBindings) it takes the first port of a service with a SOAP 1.1 or 1.2 address, and for a
 * document/literal operation of its binding the SOAPAction and the elements of its input and
 * output message, whose records Wsdl2EglTypeFactory builds: one field for each element of the
 * element's type (a sequence or all, inline or named), in order.
 */
@WebServiceClient(name = "", targetNamespace = "", wsdlLocation = "")
class WsdlReference extends Service implements JAXWSReference {

	private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
	private static final String SOAP11 = "http://schemas.xmlsoap.org/wsdl/soap/";
	private static final String SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

	private final String location;
	private final QName port;
	private final String endpoint;
	private final String soapLevel;
	private final QName operation;
	private final String soapAction;
	private final Container request;
	private final Container response;

	private WsdlReference(URL wsdl, QName service, String location, QName port, String endpoint, String soapLevel,
			QName operation, String soapAction, Container request, Container response) {
		super(wsdl, service);
		this.location = location;
		this.port = port;
		this.endpoint = endpoint;
		this.soapLevel = soapLevel;
		this.operation = operation;
		this.soapAction = soapAction;
		this.request = request;
		this.response = response;
	}

	/**
	 * The reference of the operation of the WSDL; an operation that its port's binding lacks gives
	 * a reference without operation (getOperationQName null). A WSDL without SOAP port or an
	 * operation that is not document/literal is an IllegalArgumentException.
	 */
	static WsdlReference create(Program program, String location, String operationName) throws Exception {
		URL url;
		try {
			url = new URL(location);
		} catch (MalformedURLException e) {
			url = new File(location).toURI().toURL();
		}
		Document wsdl = (Document)RuntimeBindings.wsdlCache.get(location);
		if (wsdl == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			wsdl = factory.newDocumentBuilder().parse(url.toString());
			RuntimeBindings.wsdlCache.put(location, wsdl);
		}
		synchronized (wsdl) {
			Element definitions = wsdl.getDocumentElement();
			String tns = definitions.getAttribute("targetNamespace");
			for (Element service : children(definitions, WSDL, "service")) {
				for (Element port : children(service, WSDL, "port")) {
					Element address = first(port, SOAP11, "address");
					Element soap12 = first(port, SOAP12, "address");
					Element binding = global(definitions, WSDL, "binding", qname(port, port.getAttribute("binding")));
					if (address == null && soap12 == null || binding == null) {
						continue;
					}
					Element bound = named(children(binding, WSDL, "operation"), operationName);
					Element op = bound == null ? null : named(children(global(definitions, WSDL, "portType",
							qname(binding, binding.getAttribute("type"))), WSDL, "operation"), operationName);
					Element soapOp = bound == null ? null : first(bound, soap12 == null ? SOAP11 : SOAP12, "operation");
					Element input = op == null ? null : part(definitions, op, "input");
					Element output = op == null ? null : part(definitions, op, "output");
					return new WsdlReference(url, new QName(tns, service.getAttribute("name")), location,
							new QName(tns, port.getAttribute("name")),
							(soap12 == null ? address : soap12).getAttribute("location"),
							soap12 == null ? "SOAP-1.1" : "SOAP-1.2", op == null ? null : new QName(tns, operationName),
							soapOp == null ? null : soapOp.getAttribute("soapAction"),
							input == null ? null : record(program, definitions, input),
							output == null ? null : record(program, definitions, output));
				}
			}
		}
		throw new IllegalArgumentException("The WSDL " + location + " has no SOAP port.");
	}

	/** The schema element of the single part of the operation's input or output message, or null when it has none. */
	private static Element part(Element definitions, Element operation, String io) {
		Element message = first(operation, WSDL, io);
		if (message == null) {
			return null;
		}
		List<Element> parts = children(global(definitions, WSDL, "message", qname(message,
				message.getAttribute("message"))), WSDL, "part");
		Element element = parts.size() == 1 ? schemaItem(definitions, "element",
				qname(parts.get(0), parts.get(0).getAttribute("element"))) : null;
		if (element == null) {
			throw new IllegalArgumentException("The " + io + " of operation " + operation.getAttribute("name")
					+ " is not one element of a schema of the WSDL (document/literal).");
		}
		return element;
	}

	/** A new record of the schema element, named after it, with the helper of its XML names. */
	private static Container record(Program program, Element definitions, Element element) throws JavartException {
		Element schema = (Element)element.getParentNode();
		String namespace = schema.getAttribute("targetNamespace");
		EComplexType type = type(definitions, element, namespace, element.getAttribute("name"));
		if (type == null) {
			throw new IllegalArgumentException("The element " + element.getAttribute("name") + " is of no complex type.");
		}
		Container record = (Container)Wsdl2EglTypeFactory.getEglType(program, type, element.getAttribute("name"),
				false, false);
		setHelpers(record, new RecordHelper(namespace, "qualified".equals(schema.getAttribute("elementFormDefault"))));
		return record;
	}

	private static void setHelpers(Container record, RecordHelper helper) {
		record.ezeHelper = helper;
		for (Storage field : record.contents) {
			if (field instanceof Container) {
				setHelpers((Container)field, helper);
			}
		}
	}

	/** The complex type of a schema element, inline or named; null for an element of a simple type. */
	private static EComplexType type(Element definitions, Element element, String namespace, String name) {
		Element inline = first(element, EComplexType.XSD, "complexType");
		if (inline != null) {
			return complexType(definitions, inline, namespace, name);
		}
		QName typeName = element.hasAttribute("type") ? qname(element, element.getAttribute("type")) : null;
		Element named = typeName == null ? null : schemaItem(definitions, "complexType", typeName);
		return named == null ? null : complexType(definitions, named, typeName.getNamespaceURI(),
				typeName.getLocalPart());
	}

	private static EComplexType complexType(Element definitions, Element complexType, String namespace, String name) {
		EComplexType type = new EComplexType(namespace, name);
		for (Element group : children(complexType, EComplexType.XSD, null)) {
			if (!group.getLocalName().equals("sequence") && !group.getLocalName().equals("all")) {
				continue;
			}
			for (Element element : children(group, EComplexType.XSD, "element")) {
				String elementName = element.getAttribute("name");
				boolean nillable = "true".equals(element.getAttribute("nillable"));
				EComplexType elementType = type(definitions, element, namespace, elementName);
				if (elementType != null) {
					type.addElement(elementName, elementType, nillable);
				} else {
					type.addElement(elementName, element.hasAttribute("type")
							? qname(element, element.getAttribute("type")).getLocalPart() : "string", nillable);
				}
			}
		}
		return type;
	}

	/** The global element or complexType of the name in the schemas of the WSDL's types, or null. */
	private static Element schemaItem(Element definitions, String kind, QName name) {
		for (Element types : children(definitions, WSDL, "types")) {
			for (Element schema : children(types, EComplexType.XSD, "schema")) {
				if (schema.getAttribute("targetNamespace").equals(name.getNamespaceURI())) {
					Element item = named(children(schema, EComplexType.XSD, kind), name.getLocalPart());
					if (item != null) {
						return item;
					}
				}
			}
		}
		return null;
	}

	private static Element global(Element definitions, String namespace, String kind, QName name) {
		return named(children(definitions, namespace, kind), name.getLocalPart());
	}

	private static Element named(List<Element> elements, String name) {
		for (Element element : elements) {
			if (element.getAttribute("name").equals(name)) {
				return element;
			}
		}
		return null;
	}

	private static Element first(Element parent, String namespace, String localName) {
		List<Element> found = children(parent, namespace, localName);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The child elements of the namespace and, unless null, the local name. */
	private static List<Element> children(Element parent, String namespace, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && namespace.equals(child.getNamespaceURI())
					&& (localName == null || localName.equals(child.getLocalName()))) {
				list.add((Element)child);
			}
		}
		return list;
	}

	/** A prefixed name of an attribute value, resolved where it is written. */
	private static QName qname(Element context, String value) {
		int colon = value.indexOf(':');
		String namespace = context.lookupNamespaceURI(colon == -1 ? null : value.substring(0, colon));
		return new QName(namespace == null ? "" : namespace, value.substring(colon + 1));
	}

	/** "SOAP-1.1" or "SOAP-1.2", after the port's address. */
	String getSOAPLevel() {
		return soapLevel;
	}

	public QName getOperationQName(String operationName) {
		return operation;
	}

	public QName getPortName() {
		return port;
	}

	public String getWsdlFile() {
		return location;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getSoapActionUri(String operationName) {
		return soapAction;
	}

	/** The record of the input, the same each time: the forwarder fills it before the call. */
	public Container getRequestBean(String operationName) {
		return request;
	}

	/** The record of the output, null for a one-way operation. */
	public Container getResponseBean(String operationName) {
		return response;
	}

	/** The request record is filled already. */
	public void marshallParameters(Container bean, MethodParameter[] parameters) {
	}

	/** The response record itself. */
	public Object unmarshallParameters(Container bean, MethodParameter[] parameters) {
		return bean;
	}

	/**
	 * The XML names of a record of a WSDL type (its element's namespace, and whether its fields
	 * are qualified) and its JSON form, an object with a member for each field.
	 */
	static class RecordHelper extends JavartRecordHelper {

		private static final long serialVersionUID = 70L;

		private final Properties properties = new Properties();

		RecordHelper(String namespace, boolean qualified) {
			properties.setProperty(EGLToXMLConverter.NAMESPACE, namespace);
			if (qualified) {
				properties.setProperty(EGLToXMLConverter.ELEMENT_FORM, "qualified");
			}
		}

		public Properties XMLProperties() {
			return properties;
		}

		public ValueNode toJSON(Container record) throws JavartException {
			ObjectNode object = new ObjectNode();
			for (Storage field : record.contents) {
				RestServiceUtilities.put(object, field.name(), RestServiceDelegate.toJson(record.program(), field));
			}
			return object;
		}

		public void fromJSON(ValueNode json, Container record) throws JavartException {
			for (Storage field : record.contents) {
				ValueNode value = RestServiceUtilities.member(json, field.name());
				if (value != null) {
					RestServiceDelegate.assign(record.program(), field, value);
				}
			}
		}
	}
}
