package com.ibm.javart.services;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.resources.Program;
import com.ibm.javart.xml.EGLToXMLConverter;
import com.ibm.javart.xml.XMLtoEGLConverter;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What the SOAP client (JAXWSProxy) and the SOAP service (JAXWSService) share: a bean is a record
 * that holds the parts of one message and is written as one element of the SOAP body
 * (EGLToXMLConverter, XMLtoEGLConverter); parameters go into a bean and come out of it by name.
 * Generated subclasses give the beans of their operations.
 */
public abstract class JAXWSBase {

	/** The name of the port or part that the calls go through, for messages. */
	protected String partName;

	protected abstract Program _program() throws JavartException;

	/**
	 * Copies the header blocks, the child elements of headers, into the target (the SOAP header
	 * of a message). Null headers add nothing.
	 */
	public void addSOAPHeaders(Element target, Element headers) {
		if (headers == null) {
			return;
		}
		for (Node child = headers.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				target.appendChild(target.getOwnerDocument().importNode(child, true));
			}
		}
	}

	/** Writes the bean as a child element of the target (the SOAP body), named by getQname. */
	public void marshallBean(Element target, Container bean) throws JavartException {
		EGLToXMLConverter.appendContainer(_program(), target, bean, getQname(bean));
	}

	/** Fills the bean from its element; parts the element lacks keep their values. */
	public void unmarshallBean(Node source, Container bean) throws JavartException {
		XMLtoEGLConverter.convertContainer(_program(), bean, source, false);
	}

	/** The name of the bean's element in the SOAP body (EGLToXMLConverter.elementName). */
	public QName getQname(Container bean) throws JavartException {
		return EGLToXMLConverter.elementName(bean);
	}

	/**
	 * Copies each parameter into the field of the bean that has the parameter's name (case
	 * ignored); the return parameter (kind 0), when no field has its name, goes into the return
	 * field: the first field that no parameter names. Parameters without a field are left out.
	 */
	public void marshallParameters(Container bean, MethodParameter[] parameters) throws JavartException {
		for (MethodParameter parm : parameters) {
			Storage field = field(bean, parm, parameters);
			if (field != null) {
				AssignService.run(_program(), field, parm.parameter());
			}
		}
	}

	/**
	 * Copies the fields of the bean into the parameters of their names, except the return
	 * parameter, and returns the return field (see marshallParameters), or null when the bean has
	 * none.
	 */
	public Object unmarshallParameters(Container bean, MethodParameter[] parameters) throws JavartException {
		for (MethodParameter parm : parameters) {
			if (parm.parameterKind() != MethodParameter.RETURN) {
				Storage field = AssignService.field(bean, ((Storage)parm.parameter()).name());
				if (field != null) {
					AssignService.run(_program(), parm.parameter(), field);
				}
			}
		}
		return returnField(bean, parameters);
	}

	/** The bean of the operation's request; generated subclasses give it, here null. */
	public Container getRequestBean(String operation) throws JavartException {
		return null;
	}

	/** The bean of the operation's response, null for a one-way operation; here null. */
	public Container getResponseBean(String operation) throws JavartException {
		return null;
	}

	private static Storage field(Container bean, MethodParameter parm, MethodParameter[] parameters) {
		Storage field = AssignService.field(bean, ((Storage)parm.parameter()).name());
		if (field == null && parm.parameterKind() == MethodParameter.RETURN) {
			field = returnField(bean, parameters);
		}
		return field;
	}

	private static Storage returnField(Container bean, MethodParameter[] parameters) {
		for (Storage field : bean.contents) {
			boolean named = false;
			for (MethodParameter parm : parameters) {
				named |= parm.parameterKind() != MethodParameter.RETURN
						&& ((Storage)parm.parameter()).name().equalsIgnoreCase(field.name());
			}
			if (!named) {
				return field;
			}
		}
		return null;
	}
}
