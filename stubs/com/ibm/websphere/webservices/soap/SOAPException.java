// Stand-in for the WebSphere class of the same name (IBM product, not available): the SOAP fault
// that a WebSphere JAX-RPC client proxy throws, with its code, string and actor.
package com.ibm.websphere.webservices.soap;

import javax.xml.namespace.QName;

/**
 * A SOAP fault received by a JAX-RPC client call: its fault code, fault string and fault actor.
 */
public class SOAPException extends Exception {

	private static final long serialVersionUID = 1L;

	private final QName faultCode;
	private final String faultString;
	private final String faultActor;

	public SOAPException(QName faultCode, String faultString, String faultActor) {
		super(faultString);
		this.faultCode = faultCode;
		this.faultString = faultString;
		this.faultActor = faultActor;
	}

	public QName getFaultCode() {
		return faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public String getFaultActor() {
		return faultActor;
	}
}
