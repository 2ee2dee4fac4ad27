/*
 * Serves SOAP requests as a JAX-WS Provider of SOAPMessage. invoke finds the operation's element
 * in the request body and unmarshals it into a request bean, then into method parameters. It calls
 * the service by operation name and marshals the parameters back through a response bean into a
 * new SOAP message. Any failure is turned by buildFault into a SOAPFaultException whose code
 * depends on getSOAPProtocol. invoke relies on the context stored by setServiceContext for the
 * operation name and request header, and it ends the program's run unit after every call.
 */
package com.ibm.javart.services;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;

import egl.core.ServiceInvocationException_Ex;
import egl.core.ServiceLib_Lib;

import java.util.Iterator;
import java.util.Locale;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Provider;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.SOAPFaultException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Root class for JAXWS(soap/http) artifacts.
 */
public abstract class JAXWSService extends JAXWSBase implements Provider<SOAPMessage> {

	/**
	 * Set by setServiceContext and read for the WSDL operation name, the servlet request and the
	 * stored request header.
	 */
	private transient WebServiceContext serviceContext = null;

	protected transient Program program = null;

	protected ServiceReference service = null;

	

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.ws.Provider#invoke(java.lang.Object)
	 */
	public SOAPMessage invoke(SOAPMessage req) {
		// Stays null when the operation has no response bean, so such an operation sends back no
		// reply message.
		SOAPMessage soapResponse = null;

		try {

			MethodParameter[] parms;
			Container reqBean = null;
			Container resBean = null;
			Object response = null;

			Trace tr = _program()._runUnit().getTrace();
			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("   JAXWS service start");
			}
			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        get body");
			}
			SOAPBody soapBody = req.getSOAPBody();
			Node soapChild = null;
			String operationName = "";

			try {
				// Any exception in this block, including a missing context or operation entry,
				// moves control to the fallback below, which takes the name from the body instead.
				QName wsdlOperationQName = ((QName) serviceContext.getMessageContext().get(
					"javax.xml.ws.wsdl.operation"));
				operationName = wsdlOperationQName.getLocalPart();
				if (wsdlOperationQName != null) {
					// The first body child whose qualified name equals the WSDL operation name is
					// taken as the request element.
					Iterator elements = soapBody.getChildElements(wsdlOperationQName);
					if (elements != null && elements.hasNext()) {
						soapChild = (Node) elements.next();
					}
				}

				// If no child matched, the first SOAPElement in document order among all body
				// descendants is used; if none is a SOAPElement, the loop leaves soapChild at the
				// last node.
				if (soapChild == null && operationName != null) {
					NodeList children = soapBody.getElementsByTagName("*");
					if (children != null && children.getLength() > 0) {
						for (int i = 0; i < children.getLength(); i++) {
							soapChild = children.item(i);
							if (soapChild instanceof SOAPElement) {
								break;
							}
						}
					}
				}

				reqBean = getRequestBean(operationName);
			} catch (Exception we) {
				// The first descendant element of the body gives both the request element and the
				// operation name; with an empty body the operation name keeps whatever value it
				// already had.
				NodeList children = soapBody.getElementsByTagName("*");
				if (children != null && children.getLength() > 0) {
					soapChild = soapBody.getElementsByTagName("*").item(0);
					operationName = soapChild.getLocalName();
				}

				reqBean = getRequestBean(operationName);
			}

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        service operation name:" + operationName);
			}

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        unmarshal XML to Bean:" + reqBean.name());
			}

			this.unmarshallBean(soapChild, reqBean);

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        convert Bean:" + reqBean.name() + " to parameters");
			}
			// The parameter array for this operation is filled from the request bean, and the same
			// array is later read back into the response bean.
			parms = ((ServiceCore2) _service()).parametersByOperationName(operationName);
			this.unmarshallParameters(reqBean, parms);

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        invoking egl service part");
			}
			response = ((ServiceCore2) _service()).ezeInvokeByOperationName(operationName, operationName, parms);

			// If the last parameter is of kind 0, the return value is assigned into it
			if (parms.length > 0) {
				if (parms[parms.length - 1].parameterKind() == MethodParameter.RETURN) {
					// Copying the returned value into the last parameter lets marshallParameters
					// write it into the response bean like any other output parameter.
					Assign.run(this._program(), parms[parms.length - 1].parameter(), response);
				}
			}
			resBean = this.getResponseBean(operationName);

			if (resBean == null) {
				if (tr.traceIsOn(Trace.CALLS)) {
					tr.put("        returning there is no response for this operation");
					tr.put("   JAXWS service end");
				}
				// The finally block still ends the run unit before this null is returned.
				return null;
			}

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        create response using soap:" + this.getSOAPProtocol());
			}

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        convert parameters to Bean:" + resBean.name());
			}

			this.marshallParameters(resBean, parms);

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("        marshal Bean:" + resBean.name() + " to XML");
			}

			// The response uses the same protocol as faults; headers from the stored request
			// header go in before the body bean is written.
			soapResponse = createResponse();
			addResponseSOAPHeaders(soapResponse.getSOAPHeader());
			marshallBean(soapResponse.getSOAPBody(), resBean);

			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("   JAXWS service end");
			}
		} catch (SOAPException ex) {
			// SOAP errors get the plain Server (SOAP 1.1) or Receiver (SOAP 1.2) code, without the
			// eglException marker.
			buildFault(false, ServiceLib_Lib.getMessage(ex));
		} catch (ServiceInvocationException_Ex ex) {
			// EGL service and runtime errors get the ".eglException" suffix on the fault code (under
			// SOAP 1.2 the subcode eglException), and all other errors get the plain code. For
			// example, under SOAP 1.1 the code is "Server.eglException" rather than "Server".
			buildFault(true, ServiceLib_Lib.getMessage(ex));
		} catch (JavartException ex) {
			buildFault(true, ServiceLib_Lib.getMessage(ex));
		} catch (Throwable ex) {
			buildFault(false, ServiceLib_Lib.getMessage(ex));
		} finally {
			try {
				// Runs after a response, after the null return and after a fault; because
				// buildFault always throws, a failure here replaces whatever result was already on
				// its way out.
				_program()._runUnit().endRunUnit(_program());
			} catch (Throwable th) {
				buildFault(false, ServiceLib_Lib.getMessage(th));
			}
		}

		return soapResponse;
	}

	private SOAPMessage createResponse() throws SOAPException {
		// The protocol string chosen here must match the constants that buildFault compares
		// against.
		MessageFactory factory = MessageFactory.newInstance(getSOAPProtocol());
		return factory.createMessage();
	}

	private void addResponseSOAPHeaders(Element element) {
		MessageContext messageContext = this.serviceContext.getMessageContext();

		// The request header is expected under this key as a DOM Element; values of any other type
		// are ignored.
		Object obj = messageContext.get("com.ibm.egl.jaxws.soap.request.header");
		// if there is a request header, then process it now
		if (obj != null && obj instanceof Element) {
			Element requestHeaders = (Element) obj;

			addSOAPHeaders(element, requestHeaders);

			// A context that refuses removal throws UnsupportedOperationException, which is
			// ignored, so the header stays in place.
			try {
				// now clear out the request headers
				messageContext.remove("com.ibm.egl.jaxws.soap.request.header");
			} catch (UnsupportedOperationException ex) {
			}
		}
	}

	/**
	 * Never returns normally once the fault message is built: it ends by throwing
	 * SOAPFaultException, which leaves invoke as the fault reply. A SOAPException while building
	 * the fault is thrown as a WebServiceException with the same message.
	 */
	private void buildFault(boolean eglException, String errorMsg) {
		SOAPFault f = null;
		try {
			SOAPMessage soapMessage = createResponse();
			SOAPBody soapBody = soapMessage.getSOAPBody();
			f = soapBody.addFault();

			// now set the fault code and message on the fault
			if ("SOAP 1.1 Protocol".equals(this.getSOAPProtocol())) {
				// for 1.1 we set the faultCode - for more specific information we append 'eglException' to
				// the end of the code
				String faultCodeString = new StringBuilder("Server").append(eglException ? ".eglException" : "").toString();
				f.setFaultCode(new QName("http://schemas.xmlsoap.org/soap/envelope/", faultCodeString));
				f.setFaultString(errorMsg);
			} else if ("SOAP 1.2 Protocol".equals(this.getSOAPProtocol())) {
				// SOAP 1.2 takes only its standard codes, so 'eglException' becomes a subcode
				f.setFaultCode(new QName("http://www.w3.org/2003/05/soap-envelope", "Receiver"));
				if (eglException) {
					f.appendFaultSubcode(new QName("http://www.w3.org/2003/05/soap-envelope", "eglException"));
				}
				// The reason text is tagged with the server's default locale, not the client's.
				f.addFaultReasonText(errorMsg, Locale.getDefault());
			}

			// For a protocol string other than the two above, the fault is thrown with no code or
			// text set.
			throw new SOAPFaultException(f);
		} catch (SOAPException e) {
			throw new WebServiceException(errorMsg, e);
		}
	}

	/**
	 * The call context is cleared through ServiceUtilities.removeContext only when the message
	 * context holds a servlet request; every exception, trace failures included, is swallowed.
	 */
	protected void preDestroy() {
		try {
			if (serviceContext != null && serviceContext.getMessageContext() != null) {
				final Object o = serviceContext.getMessageContext().get("javax.xml.ws.servlet.request");
				if (o instanceof HttpServletRequest) {
					Trace tr = _program()._runUnit().getTrace();

					HttpServletRequest servletRequest = (HttpServletRequest) o;

					if (tr.traceIsOn(Trace.CALLS) && servletRequest != null && servletRequest.getSession() instanceof HttpSession) {
						tr.put("   ServiceLifecycle destroy for session:" + servletRequest.getSession().getId());
					}
					ServiceUtilities.removeContext();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores wsc for invoke and publishes it through ServiceUtilities.context; with a null wsc
	 * only the field is cleared, and the servlet request is read only to trace the session id.
	 */
	protected void setServiceContext(WebServiceContext wsc) {
		serviceContext = wsc;

		try {
			Trace tr = _program()._runUnit().getTrace();
			if (tr.traceIsOn(Trace.CALLS)) {
				tr.put("   ServiceLifecycle init.");
			}

			if (wsc != null) {

				// set the call context
				try {
					ServiceUtilities.context.set(wsc);

				} catch (Exception ex) {
					if (tr.traceIsOn(Trace.CALLS)) {
						tr.put("   error getting context:" + ServiceLib_Lib.getMessage(ex));
					}
				}
				if (wsc.getMessageContext() != null) {
					Object o = wsc.getMessageContext().get("javax.xml.ws.servlet.request");
					if (o instanceof HttpServletRequest) {
						HttpServletRequest servletRequest = (HttpServletRequest) o;

						if (tr.traceIsOn(Trace.CALLS) && servletRequest != null && servletRequest.getSession() instanceof HttpSession) {
							servletRequest = (HttpServletRequest) serviceContext.getMessageContext().get(
								"javax.xml.ws.servlet.request");
							tr.put("   store httpsession:" + servletRequest.getSession().getId());
						}
					}
				}
			}
		} catch (Exception ex) {
			// never throw from here
		}
	}

	/**
	 * Fails with EGL1567E, using the run unit's message text, instead of returning a null context.
	 */
	private static InitialContext getInitialContext(RunUnit runUnit) throws JavartException {
		InitialContext contxt = runUnit.getInitialContext();
		if (contxt == null) {
			throw new JavartException("EGL1567E", JavartUtil.errorMessage(runUnit, "EGL1567E"));
		} else {
			return contxt;
		}
	}

	/**
	 * invoke casts the result to ServiceCore2, so any other type makes every call end in a fault
	 * without the eglException marker.
	 */
	protected abstract ServiceReference _service() throws Exception;

	/**
	 * Must return exactly "SOAP 1.1 Protocol" or "SOAP 1.2 Protocol" for faults to carry a code,
	 * and is also passed to MessageFactory.newInstance.
	 */
	protected abstract String getSOAPProtocol();

}
