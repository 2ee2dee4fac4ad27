package com.ibm.javart.services;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;

import javax.xml.namespace.QName;

/**
 * A generated client reference of a SOAP web service, as JAXWSProxy.invoke uses it. An
 * implementation also extends javax.xml.ws.Service, made from the service's WSDL, and names the
 * operations, the port and the beans of each operation's request and response; a null response
 * bean makes the operation one-way.
 */
public interface JAXWSReference {

	/** The qualified name of the operation in the WSDL, or null when it has none. */
	QName getOperationQName(String operation) throws JavartException;

	/** The port of the service that the calls go through. */
	QName getPortName() throws JavartException;

	/** The location of the WSDL, for messages. */
	String getWsdlFile() throws JavartException;

	/** The address the calls are sent to; null or empty keeps the WSDL's address. */
	String getEndpoint() throws JavartException;

	/** The SOAPAction of the operation; null or empty sends none. */
	String getSoapActionUri(String operation) throws JavartException;

	Container getRequestBean(String operation) throws JavartException;

	Container getResponseBean(String operation) throws JavartException;

	/** Copies the parameters into the request bean. */
	void marshallParameters(Container bean, MethodParameter[] parameters) throws JavartException;

	/** Copies the response bean into the parameters; returns the operation's return value. */
	Object unmarshallParameters(Container bean, MethodParameter[] parameters) throws JavartException;
}
