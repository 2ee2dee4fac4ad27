package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.json.IntegerNode;
import com.ibm.javart.json.NullNode;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.StringNode;
import com.ibm.javart.json.ValueNode;
import com.ibm.javart.resources.Program;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The response of the service dispatcher: status, status message, headers and a body. The body
 * is text, the response of a forwarded request, or the service exception that it reports.
 */
public class HttpResponse {

	private int status;
	private String statusMessage;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Object body;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** A String, an HttpResponse or a JavartException (a service exception). */
	public void setBody(Object body) {
		this.body = body;
	}

	/**
	 * The body as text: a forwarded response becomes the JSON object {"status": 200,
	 * "statusMessage": "OK", "headers": {...}, "body": "..."}, an exception the JSON-RPC error of
	 * RestServiceUtilities.createJsonJavartException.
	 */
	public String getBody(Program program) {
		if (body instanceof JavartException) {
			return RestServiceUtilities.createJsonJavartException(program, (JavartException)body);
		}
		if (!(body instanceof HttpResponse)) {
			return (String)body;
		}
		HttpResponse nested = (HttpResponse)body;
		ObjectNode headerNode = new ObjectNode();
		for (Map.Entry<String, String> header : nested.headers.entrySet()) {
			RestServiceUtilities.put(headerNode, header.getKey(), text(header.getValue()));
		}
		String nestedBody = nested.getBody(program);
		ObjectNode json = new ObjectNode();
		RestServiceUtilities.put(json, "status", new IntegerNode(nested.status));
		RestServiceUtilities.put(json, "statusMessage", text(nested.statusMessage));
		RestServiceUtilities.put(json, "headers", headerNode);
		RestServiceUtilities.put(json, "body", text(nestedBody));
		return json.toJson();
	}

	private static ValueNode text(String text) {
		return text == null ? new NullNode() : new StringNode(text);
	}
}
