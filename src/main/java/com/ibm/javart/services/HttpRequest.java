package com.ibm.javart.services;

import com.ibm.javart.json.NameValuePairNode;
import com.ibm.javart.json.NullNode;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.StringNode;
import com.ibm.javart.json.ValueNode;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP request that the service dispatcher serves or forwards: URL, method, headers (names
 * ignore case), body and, for a request to this server, the path after the servlet's. create()
 * reads the request that a browser asks the proxy to send, JSON text of the form
 * {"url": "http://...", "method": "GET", "headers": {"Accept": "application/json"}, "body": ...};
 * a body that is not a string is sent as its JSON text.
 */
public class HttpRequest {

	private final String url;
	private final String method;
	private final Map<String, String> headers;
	private final String body;
	private final String pathInfo;
	private String proxy;

	public HttpRequest(String url, String method, Map<String, String> headers, String body, String pathInfo) {
		this.url = url;
		this.method = method;
		this.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (headers != null) {
			this.headers.putAll(headers);
		}
		this.body = body;
		this.pathInfo = pathInfo;
	}

	/** The request described by the JSON text; text that is not such an object is an IllegalArgumentException. */
	public static HttpRequest create(String content) {
		ValueNode request;
		try {
			request = RestServiceUtilities.parse(content);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		if (!(request instanceof ObjectNode)) {
			throw new IllegalArgumentException("The proxy request is not a JSON object: " + content);
		}
		ValueNode method = RestServiceUtilities.member(request, "method");
		ValueNode headerNode = RestServiceUtilities.member(request, "headers");
		Map<String, String> headers = new TreeMap<String, String>();
		if (headerNode instanceof ObjectNode) {
			for (Object header : ((ObjectNode)headerNode).getPairs()) {
				headers.put(((NameValuePairNode)header).getName().getStringValue(),
						text(((NameValuePairNode)header).getValue()));
			}
		}
		return new HttpRequest(text(RestServiceUtilities.member(request, "url")), method == null ? "GET" : text(method),
				headers, text(RestServiceUtilities.member(request, "body")), null);
	}

	private static String text(ValueNode value) {
		if (value == null || value instanceof NullNode) {
			return null;
		}
		return value instanceof StringNode ? ((StringNode)value).getStringValue() : value.toJson();
	}

	public String getURL() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}

	public String getPathInfo() {
		return pathInfo;
	}

	/** The URL that error messages name: without its query, which may hold data. */
	public String getExceptionURL() {
		return url == null || url.indexOf('?') == -1 ? url : url.substring(0, url.indexOf('?'));
	}

	/** Records the proxy that the request is sent through. */
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getProxy() {
		return proxy;
	}
}
