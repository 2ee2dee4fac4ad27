package com.ibm.javart.services;

import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.json.ArrayNode;
import com.ibm.javart.json.BooleanNode;
import com.ibm.javart.json.DecimalNode;
import com.ibm.javart.json.IntegerNode;
import com.ibm.javart.json.NameValuePairNode;
import com.ibm.javart.json.NullNode;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.StringNode;
import com.ibm.javart.json.ValueNode;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.JavartUtil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import egl.core.ServiceBindingException_Ex;
import egl.core.ServiceInvocationException_Ex;
import egl.core.ServiceKind;
import egl.core.ServiceLib_Lib;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

/**
 * Constants and helpers of the service dispatcher (ProxyEventHandler): the request headers that
 * mark a call, JSON text to and from the json node tree, and the JSON-RPC error object that
 * reports a service exception:
 * {"error" : {"name" : "JSONRPCError", "code" : id, "message" : text, "source" : kind,
 * "detail1" : .., "detail2" : .., "detail3" : ..}}. ProxyEventHandler finds errors by its
 * beginning, so the spacing is fixed.
 */
public class RestServiceUtilities {

	public static final int HTTP_STATUS_OK = 200;
	public static final int HTTP_STATUS_FAILED = 500;
	public static final String HTTP_STATUS_MSG_OK = "OK";
	public static final String HTTP_STATUS_MSG_FAILED = "FAILED";
	/** The HTTP method of a JSON-RPC call. */
	public static final String JSON_RPC_POST_METHOD_ID = "POST";
	/** The response header that carries the SOAP response headers of a forwarded SOAP call. */
	public static final String CUSTOM_EGLSOAP_RESPONSE_HEADER = "EGLSOAPRESPONSEHEADERS";
	/** The request header that carries the SOAP request headers of a forwarded SOAP call. */
	public static final String CUSTOM_EGLSOAP_REQUEST_HEADER = "EGLSOAPREQUESTHEADERS";
	/** Marks a proxy request whose body calls a dedicated service in this server. */
	public static final String EGL_DEDICATED_HEADER = "EGLDEDICATED";
	/** Marks a proxy request for a SOAP service; its value is the WSDL location. */
	public static final String EGL_SOAP_HEADER = "EGLSOAP";

	private static final JsonFactory JSON = new JsonFactory();

	private RestServiceUtilities() {
	}

	public static boolean isEGLDedicatedCall(HttpRequest request) {
		return request.getHeaders().containsKey(EGL_DEDICATED_HEADER);
	}

	public static boolean isSoapCall(HttpRequest request) {
		return request.getHeaders().containsKey(EGL_SOAP_HEADER);
	}

	/** The JSON-RPC error of a service exception with the message of the ID; the cause's message is detail3. */
	public static String buildServiceInvocationException(Program program, String id, Object[] inserts, Throwable cause,
			IntValue kind) {
		String message = JavartUtil.errorMessage(program, id, inserts);
		String detail = cause == null ? "" : ServiceLib_Lib.getMessage(cause);
		Trace trace = program._runUnit().getTrace();
		if (trace.traceIsOn(Trace.CALLS)) {
			trace.put(message + (cause == null ? "" : " (" + detail + ")"));
		}
		return errorJson(id, message, kind.getValue(), "", "", detail);
	}

	/** The JSON-RPC error of an exception: a ServiceInvocationException keeps its kind and details. */
	public static String createJsonJavartException(Program program, JavartException e) {
		if (e instanceof ServiceInvocationException_Ex) {
			ServiceInvocationException_Ex sie = (ServiceInvocationException_Ex)e;
			return errorJson(e.getMessageID(), e.getMessage(), sie.getSource(), sie.getDetail1(), sie.getDetail2(),
					sie.getDetail3());
		}
		return errorJson(e.getMessageID(), e.getMessage(), ServiceKind.EGL.getValue(), "", "", "");
	}

	private static String errorJson(String id, String message, int source, String detail1, String detail2,
			String detail3) {
		return "{\"error\" : {\"name\" : \"JSONRPCError\", \"code\" : " + quote(id) + ", \"message\" : " + quote(message)
				+ ", \"source\" : " + source + ", \"detail1\" : " + quote(detail1) + ", \"detail2\" : " + quote(detail2)
				+ ", \"detail3\" : " + quote(detail3) + "}}";
	}

	private static String quote(String text) {
		return new StringNode(text == null ? "" : text).toJson();
	}

	/** Gives the delegate the user ID and password of an HTTP basic Authorization header, if there is one. */
	public static void setAuthentication(RestServiceDelegate delegate, Map header) {
		String authorization = header == null ? null : (String)header.get("Authorization");
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return;
		}
		try {
			String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon != -1) {
				delegate.setUserid(pair.substring(0, colon));
				delegate.setPassword(pair.substring(colon + 1));
			}
		} catch (IllegalArgumentException e) {
			// Not base64: no credentials.
		}
	}

	/**
	 * Gives the delegate the SOAP settings that the request's headers carry: the WSDL location
	 * (EGLSOAP) and the SOAP request headers, if any.
	 */
	public static void setSOAPRequestHeaders(RestServiceDelegate delegate, Map header) {
		delegate.setWsdlLocation(header == null ? null : (String)header.get(EGL_SOAP_HEADER));
		delegate.setSOAPRequestHeaders(header == null ? null : (String)header.get(CUSTOM_EGLSOAP_REQUEST_HEADER));
	}

	/** The headers as text for the trace, the Authorization value hidden. */
	public static String convert(Map headers) {
		StringBuilder text = new StringBuilder("{");
		if (headers != null) {
			for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
				Map.Entry header = (Map.Entry)it.next();
				text.append(header.getKey()).append('=');
				text.append("Authorization".equalsIgnoreCase(String.valueOf(header.getKey())) ? "***" : header.getValue());
				text.append(it.hasNext() ? ", " : "");
			}
		}
		return text.append('}').toString();
	}

	/** A request may only be forwarded to an http or https URL; else EGL1542E, a ServiceBindingException. */
	public static void validateUrl(Program program, HttpRequest request) throws ServiceBindingException_Ex {
		try {
			String protocol = new URL(request.getURL()).getProtocol();
			if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
				return;
			}
		} catch (MalformedURLException e) {
			// Reported below.
		}
		throw new ServiceBindingException_Ex("EGL1542E",
				JavartUtil.errorMessage(program, "EGL1542E", new Object[] { request.getURL() }));
	}

	/** The text of a JSON response without surrounding white space or byte order mark. */
	public static String trimJSON(String text) {
		return text == null ? null : text.replaceFirst("^\uFEFF", "").trim();
	}

	/** Reads JSON text into a json node tree; integers become IntegerNode, other numbers DecimalNode. */
	static ValueNode parse(String text) throws IOException {
		try (JsonParser parser = JSON.createParser(text == null ? "" : text)) {
			JsonToken token = parser.nextToken();
			if (token == null) {
				throw new JsonParseException(parser, "No JSON value");
			}
			ValueNode value = read(parser, token);
			if (parser.nextToken() != null) {
				throw new JsonParseException(parser, "Text after the JSON value");
			}
			return value;
		}
	}

	private static ValueNode read(JsonParser parser, JsonToken token) throws IOException {
		switch (token) {
			case START_OBJECT:
				ObjectNode object = new ObjectNode();
				while (parser.nextToken() == JsonToken.FIELD_NAME) {
					String name = parser.currentName();
					object.addPair(new NameValuePairNode(new StringNode(name), read(parser, parser.nextToken())));
				}
				return object;
			case START_ARRAY:
				ArrayNode array = new ArrayNode();
				for (JsonToken element = parser.nextToken(); element != JsonToken.END_ARRAY; element = parser.nextToken()) {
					array.addValue(read(parser, element));
				}
				return array;
			case VALUE_STRING:
				return new StringNode(parser.getText());
			case VALUE_NUMBER_INT:
				return new IntegerNode(parser.getText());
			case VALUE_NUMBER_FLOAT:
				return new DecimalNode(parser.getText());
			case VALUE_TRUE:
				return BooleanNode.TRUE;
			case VALUE_FALSE:
				return BooleanNode.FALSE;
			case VALUE_NULL:
				return new NullNode();
			default:
				throw new JsonParseException(parser, "Unexpected " + token);
		}
	}

	/** The value of a member of a JSON object, or null. */
	static ValueNode member(ValueNode object, String name) {
		if (object instanceof ObjectNode) {
			for (Object pair : ((ObjectNode)object).getPairs()) {
				if (((NameValuePairNode)pair).getName().getStringValue().equals(name)) {
					return ((NameValuePairNode)pair).getValue();
				}
			}
		}
		return null;
	}

	/** Adds a member to a JSON object. */
	static void put(ObjectNode object, String name, ValueNode value) {
		object.addPair(new NameValuePairNode(new StringNode(name), value));
	}
}
