/*
 * Sends one service operation as a SOAP message through a JAX-WS Dispatch in message mode and maps
 * the reply back onto the caller's parameters. invoke builds a request for the configured SOAP
 * level and adds any header given earlier to setSOAPRequestHeaders. It then has the reference fill
 * a request bean from the parameters, writes that bean into the body, and either sends one-way or
 * waits for a response. createDispatch puts timeouts, basic-auth credentials, the endpoint and the
 * SOAP action on the request context. The last response header stays in a field for the
 * getSOAPResponseHeaders methods to read afterwards.
 */
package com.ibm.javart.services;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.security.TeaEncrypter;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;
import com.ibm.javart.xml.EGLToXMLConverter;
import com.ibm.javart.xml.XMLUtils;
import com.ibm.javart.xml.XMLtoEGLConverter;

import egl.core.ServiceInvocationException_Ex;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JAXWSProxy extends JAXWSBase implements Serializable { 
	
	private static final long serialVersionUID = 70L;
	protected final Program ezeProgram;
	private String ezeUserID;
	private String ezePassword;
	/**
	 * Only the exact value "SOAP-1.2" selects SOAP 1.2 in getSOAPProtocol and getSOAPBinding; any
	 * other value, including null, falls back to SOAP 1.1.
	 */
	private String soapLevel = "SOAP-1.1";
	/**
	 * Milliseconds; zero or less is sent as "-1" seconds on the first timeout path and as 0
	 * milliseconds on the fallback path.
	 */
	private int timeout;
	/**
	 * Holds the DOM node built by setSOAPRequestHeaders until the next invoke adds it to a request
	 * and clears it, so a header has to be set again before each call.
	 */
	private transient Object requestHeader;
	/**
	 * Replaced each time a response message is read; one-way calls and failed calls leave the
	 * previous header in place.
	 */
	private transient SOAPHeader responseHeader;
	
	public JAXWSProxy(Program eze) {
		this.ezeProgram = eze;
	}
	
	protected Program _program() throws JavartException {
		return ezeProgram;
	}
	
	public void setUserID(final String aUserID) throws JavartException {
		ezeUserID = aUserID;
	}
	
	public void setPassword(final String aPassword) throws JavartException {
		ezePassword = aPassword;
	}
	
	public void setTimeout(final int timeOut) {
		timeout = timeOut;
	}
	public void setPartName(final String portName) {
		partName = portName;
	}
	public Object invoke(JAXWSReference proxy, String operationPart, String operationQname, MethodParameter[] parameters) throws JavartException {
		Container requestBean = null;
		Container responseBean = null;
		Object returnValue = null;
		SOAPMessage requestMessage;
		SOAPEnvelope requestEnvelope;
		SOAPHeader	requestSOAPHeader; 
		SOAPBody 	requestSOAPBody; 
		SOAPMessage responseMessage = null;
		SOAPEnvelope responseEnvelope;
		SOAPBody responseBody;
		SOAPPart responsePart;
		
		Trace trace = _program()._runUnit().getTrace();
		if (trace.traceIsOn(Trace.CALLS)) {
			trace.put("    JAXWS service invocation start");
		}
		
		// An operation whose qualified name is missing or has an empty local part is reported as
		// EGL1630E with the WSDL file name.
		QName opName = proxy.getOperationQName(operationPart);
		if (opName == null || opName.getLocalPart() == null || opName.getLocalPart().length() == 0) {
			ServiceUtilities.throwInvocationException(_program(), "EGL1630E", new Object[]{operationPart, proxy.getWsdlFile()});
		}
		
		// The reference must also be a Service, because the dispatch is created from it; this cast
		// and createDispatch run outside the try, so their exceptions skip the conversions below.
		Service service = (Service)proxy;
		if (trace.traceIsOn(Trace.CALLS)) {
			trace.put("        invoke service:" + service.getServiceName() + "." + opName.toString() + " endpoint:" + proxy.getEndpoint());
		}		
		Dispatch<SOAPMessage> dispatch = createDispatch(proxy, operationPart, proxy.getPortName(), service);
		try {
			
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("        using soap:" + getSOAPProtocol());
			}		
			MessageFactory messageFactory = MessageFactory.newInstance(getSOAPProtocol());
			requestMessage = messageFactory.createMessage();
			requestEnvelope = requestMessage.getSOAPPart().getEnvelope();
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("        create envelope");
			}
			
			requestSOAPHeader = requestEnvelope.getHeader();
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("        create header");
			}
			
			requestSOAPBody = requestEnvelope.getBody();
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("        create body");
			}
			
			// A null field reaches addSOAPHeaders as a null Element when no header was set;
			// clearing it right after limits a header to this one request.
			addSOAPHeaders(requestSOAPHeader, (Element) requestHeader);
			requestHeader = null;
			
			requestBean = proxy.getRequestBean(operationPart);
			
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("        convert parameters to Bean:" + requestBean.name());
			}
			
			proxy.marshallParameters(requestBean, parameters);
			
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("        marshal Bean:" + requestBean.name() + " to XML");
			}
			
			marshallBean(requestSOAPBody, requestBean);
			
			requestMessage.saveChanges();
			responseBean = proxy.getResponseBean(operationPart);

			
			// A null response bean marks a one-way operation: the message is sent without waiting
			// and the method returns null.
			if (responseBean == null) {
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        invoke oneway service");
				}
				
				
				dispatch.invokeOneWay(requestMessage);
			}
			else {
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        invoke service");
				}
				
				responseMessage = dispatch.invoke(requestMessage);
				
			}
			if (responseBean != null && responseMessage != null) {
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        get soap part");
				}
				
				responsePart = responseMessage.getSOAPPart();
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        get envelope");
				}
				
				responseEnvelope = responsePart.getEnvelope();
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        get header");
				}
				
				responseHeader = null;
				responseHeader = responseEnvelope.getHeader();
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        get body");
				}
				
				responseBody = responseEnvelope.getBody();
				// Only the first body child whose name matches the response bean's qualified name
				// is read; if none matches, EGL1569E is raised, using empty strings for a null
				// part or operation name.
				Iterator<?> listIter = responseBody.getChildElements(getQname(responseBean));
				
				if (listIter == null || !listIter.hasNext()) {
					JavartUtil.throwEglServiceInvocationException(_program(), "EGL1569E", new Object[]{partName == null ? "" : partName, operationPart == null ? "" : operationPart});
				}
				
				Node bodyRoot = (Node) listIter.next();
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        unmarshal XML to Bean:" + responseBean.name());
				}

				responseBean = proxy.getResponseBean(operationPart);
				unmarshallBean(bodyRoot, responseBean);
				
				if (trace.traceIsOn(Trace.CALLS)) {
					trace.put("        convert Bean:" + responseBean.name() + " to parameters");
				}
				
				// A non-null result for a RETURN parameter is assigned through AssignService. For
				// kind 2, if a parameter has an extra out parameter and the next one is also kind
				// 2, its value is copied into the next and the loop skips it. For example, with
				// [A, B] both kind 2 and A having the extra out parameter, B receives A's value
				// and i moves past B.
				returnValue = proxy.unmarshallParameters(responseBean, parameters);
				for (int i = 0; i < parameters.length; i++) {
					if (parameters[i].parameterKind() != MethodParameter.IN) {
						if (parameters[i].parameterKind() == MethodParameter.RETURN) {
							if (returnValue != null) {
								returnValue = AssignService.run(_program(), parameters[i].parameter(), returnValue);
							}
						}
						
						if (parameters[i].parameterKind() == 2) {
							if (ServiceUtilities.hasExtraOutParameter(parameters[i].parameter()) && (i + 1) < parameters.length) {
								if (parameters[i+1].parameterKind() == 2) {
									Assign.run(_program(), parameters[i+1].parameter(), parameters[i].parameter());
									i++;
								}
							}
						}
						
					}
					
				}
			}
		} 
		
			
		catch (SOAPFaultException faultException) {

			String details = "";
			// if detail exist, build the details text fields
			if (faultException.getFault().hasDetail()) {
				Detail detail = faultException.getFault().getDetail();
				Iterator<?> detailEntries = detail.getDetailEntries();
				while (detailEntries.hasNext()) {
					DetailEntry entry = (DetailEntry)detailEntries.next();
					details += getNodeAsString(entry);
				}
			}
			ServiceUtilities.throwInvocationException(_program(), "EGL1621E",
				new Object[] {operationPart, proxy.getEndpoint()},
				faultException.getFault().getFaultCode(),
				faultException.getFault().getFaultActor(),
				faultException.getFault().getFaultString() + details);
		}
		catch (WebServiceException  wsExcp ) {	
			// The cause's message is passed when there is one, otherwise null, and the
			// WebServiceException itself is kept as the underlying exception.
			ServiceUtilities.throwInvocationException(_program(), "EGL1621E",
				new Object[] {operationPart, proxy.getEndpoint()},
				"",
				wsExcp.getCause() == null ? null : wsExcp.getCause().getMessage(),
				wsExcp);		
		
		}
		catch (ServiceInvocationException_Ex sie) {
			// EGL1569E and the other service exceptions raised above reach the caller unwrapped.
			throw sie;
		}
		catch (Exception e) {
			// The first six characters of operationQname are dropped before it goes into the
			// EGL1622E message.
			JavartUtil.throwEglServiceInvocationException(_program(), "EGL1622E", new Object[] {operationQname.substring(6), ezeProgram._name()}, "", "", e);
										
		} finally {
			// Runs on success and on every failure path, so each traced start line is paired with
			// an end line.
			if (trace.traceIsOn(Trace.CALLS)) {
				trace.put("    JAXWS service invocation end");
			}
		}
		return returnValue;
	}
	
	/**
	 * Walks the node depth-first. Each element gives a line of "name: text", where the text is
	 * getTextContent of its whole subtree, so nested text appears under the parent and again under
	 * the child. For example, <a><b>x</b></a> gives "a: x" followed by "b: x". Text nodes add
	 * nothing themselves.
	 */
	private String getNodeAsString(Node node) {
		String nodeText = "";
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String elementName = node.getNodeName();
			String elementValue = node.getTextContent();
			nodeText = System.getProperty("line.separator") + (elementName == null ? "" : elementName.trim())
					+ ": " + (elementValue == null ? "" : elementValue.trim());
		}
		
		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				nodeText += getNodeAsString(children.item(i));
			}
		}
		return nodeText;
	}
	
	
	private Dispatch<SOAPMessage> createDispatch(JAXWSReference proxy, final String opName, final QName portInfo, final Service service) throws JavartException {
		Map<String, Object> reqCtx = null;
		Dispatch<SOAPMessage> dispatch =  service.createDispatch(portInfo, SOAPMessage.class, Service.Mode.MESSAGE);
		reqCtx = dispatch.getRequestContext();
		try {
			// This only tests whether the class can be loaded. If it can, timeouts go in as whole
			// seconds in strings. If it can't, the catch uses the millisecond properties of the
			// JAX-WS reference implementation.
			Class.forName("com.ibm.wsspi.webservices.Constants");	
			String seconds;
			if (timeout <= 0) {
				seconds = "-1";
			}
			else {
				// Rounds to the nearest whole second: 1499 ms gives 1999/1000 = 1, while 1500 ms
				// gives 2000/1000 = 2.
				int millisec = (timeout + 500);
				seconds = new Integer(millisec /1000).toString();
			}
			reqCtx.put("timeout", seconds);
			reqCtx.put("write_timeout", seconds);
			reqCtx.put("connection_timeout", seconds);
			
		} catch (Throwable e) {
			// Clamping writes back to the field, so a negative timeout stays 0 for later calls.
			if (timeout < 0) {
				timeout = 0;
			}
			Integer millis = new Integer(timeout);
			reqCtx.put("com.sun.xml.ws.request.timeout", millis);
			reqCtx.put("com.sun.xml.ws.connect.timeout", millis);
		}
		
		// checkDefault runs only when no user ID was set. When it finds a default user, it also
		// overwrites ezeUserID and ezePassword, so later calls reuse those values.
		if ((ezeUserID != null && ezeUserID.length() > 0) 
				|| checkDefault()) {
			reqCtx.put(BindingProvider.USERNAME_PROPERTY, ezeUserID);
			reqCtx.put(BindingProvider.PASSWORD_PROPERTY, ezePassword);
		}

		// The endpoint address is overridden only when the reference supplies a non-empty one;
		// otherwise the port's own address applies.
		if (proxy.getEndpoint() != null && proxy.getEndpoint().length() > 0) {
			reqCtx.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, proxy.getEndpoint());
		}
		
		String sSoapActionURI = proxy.getSoapActionUri(opName); // Property: SoapAction URI		
		// The SOAP action is turned on only with a non-empty URI, so operations without one send
		// no action.
		if (sSoapActionURI != null && sSoapActionURI.length() > 0) {
			reqCtx.put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
			reqCtx.put(BindingProvider.SOAPACTION_URI_PROPERTY, sSoapActionURI);
		}
		return dispatch;
	}
	
	public void setSOAPRequestHeaders(final Object requestHeader) throws JavartException {
		// A non-empty string is parsed into a node. An empty string leaves any pending header
		// unchanged. Null is not a String, so it takes the other branch, is not a Container, and
		// is rejected with EGL1564E.
		if (requestHeader instanceof String) {
			String string = (String)requestHeader;
			if (string != null && string.length() > 0) {
				this.requestHeader = XMLUtils.xmlStringToNode(string);
			}
		}
		else {
			Object eglHeader = requestHeader;
			// A Reference is unwrapped to its value before the type check, so a reference to a
			// record is handled like the record itself.
			if (eglHeader instanceof Reference) {
				eglHeader = ((Reference)requestHeader).valueObject();
			}
			if (eglHeader instanceof Container) {
				this.requestHeader = EGLToXMLConverter.convertContainer(_program(), (Container)eglHeader);
			}
			else {
				JavartUtil.throwRuntimeException("EGL1564E" , JavartUtil.errorMessage(ezeProgram, "EGL1564E", new Object[] {JavartUtil.getEglType(eglHeader)}), ezeProgram);
		
			}
		}
	}
	
	/**
	 * Fills the caller's container from the header of the last response; an argument that is not a
	 * Container or a Reference to one is ignored without error.
	 */
	public void getSOAPResponseHeaders(final Object responseHeader) throws JavartException {
		Object eglHeader = responseHeader;
		if (eglHeader instanceof Reference) {
			eglHeader = ((Reference)responseHeader).valueObject();
		}
		if (eglHeader instanceof Container) {
			XMLtoEGLConverter.convertContainer(ezeProgram, (Container)eglHeader, this.responseHeader, true);
		}
	}

	/**
	 * Returns null when no response has been read or the header has no child nodes, and otherwise
	 * returns the header as an XML string.
	 */
	public String getSOAPResponseHeaders() throws JavartException {
		String header = null;
		if (this.responseHeader != null && this.responseHeader.getChildNodes().getLength() > 0) {
			header =  XMLUtils.nodeToXMLString(responseHeader);
		}
		return header;
	}
	
	private String getSOAPBinding() {
		if ("SOAP-1.2".equals(getSOAPLevel())) {
			return "http://www.w3.org/2003/05/soap/bindings/HTTP/";
		}
		return "http://schemas.xmlsoap.org/wsdl/soap/http";
	}
	
	private String getSOAPProtocol() {
		if ("SOAP-1.2".equals(getSOAPLevel())) {
			return SOAPConstants.SOAP_1_2_PROTOCOL;
		}
		
		return SOAPConstants.SOAP_1_1_PROTOCOL;
	}
	
	private String getSOAPLevel() {
		return soapLevel;
	}

	public void setSOAPLevel(String level) {
		soapLevel = level;
	}


	public void marshallParameters(final Container bean, final MethodParameter[] arguments) throws JavartException {
		super.marshallParameters(bean, arguments);
	}
	
	public Object unmarshallParameters(final Container bean, final MethodParameter[] arguments) throws JavartException {
		return super.unmarshallParameters(bean, arguments);
	}
	
	public Container getRequestBean(final String operationPart) throws JavartException {
		return super.getRequestBean(operationPart);
	}

	/**
	 * Reads the default basic-auth user and password from the run unit's properties and returns
	 * false when the user ID is missing or empty. A password beginning with "crypto:" has that
	 * prefix removed, is trimmed and is decrypted with TeaEncrypter. Any other password is used as
	 * given.
	 */
	private boolean checkDefault() {
		String sUserId;
		String sPassword;
		JavartProperties resProps = ezeProgram._runUnit().getProperties();
		sUserId = resProps.get("vgj.service.default.httpbasic.user.id");
		sPassword = resProps.get("vgj.service.default.httpbasic.user.password");
		if (sUserId == null || sUserId.length() <= 0) {
			return false;
		}
		ezeUserID = sUserId;
		if (sPassword != null && sPassword.startsWith("crypto:")) {
			sPassword = sPassword.substring(7); //7 =  "crypto:".length()
			TeaEncrypter encrypter = new TeaEncrypter();
			sPassword = encrypter.decrypt(sPassword.trim());
		}
		ezePassword = sPassword;
		return true;
	}

}
