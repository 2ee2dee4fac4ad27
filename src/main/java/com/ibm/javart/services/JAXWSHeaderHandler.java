package com.ibm.javart.services;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The SOAP handler of a hosted service (JAXWSService): stores the header of each request under the
 * message context key that JAXWSService reads, in application scope so that the service's
 * WebServiceContext sees it, and the reply echoes the header. A generated service class registers
 * it with a @HandlerChain file.
 */
public class JAXWSHeaderHandler implements SOAPHandler<SOAPMessageContext> {

	public boolean handleMessage(SOAPMessageContext context) {
		if (!((Boolean)context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)).booleanValue()) {
			try {
				SOAPHeader header = context.getMessage().getSOAPHeader();
				if (header != null) {
					context.put("com.ibm.egl.jaxws.soap.request.header", header);
					context.setScope("com.ibm.egl.jaxws.soap.request.header", MessageContext.Scope.APPLICATION);
				}
			} catch (SOAPException ex) {
				// a request whose header cannot be read is left to JAXWSService, which answers it with a fault
			}
		}
		return true;
	}

	public boolean handleFault(SOAPMessageContext context) {
		return true;
	}

	public void close(MessageContext context) {
	}

	public Set<QName> getHeaders() {
		return null;
	}
}
