package com.ibm.javart.services;

import java.util.Map;

/**
 * The HTTP request as the browser sent it to the proxy servlet: URL, method, headers and
 * content.
 */
public class RuiBrowserHttpRequest {

	private final String url;
	private final String method;
	private final Map<String, String> headers;
	private final String content;

	public RuiBrowserHttpRequest(String url, String method, Map<String, String> headers, String content) {
		this.url = url;
		this.method = method;
		this.headers = headers;
		this.content = content;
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

	public String getContent() {
		return content;
	}
}
