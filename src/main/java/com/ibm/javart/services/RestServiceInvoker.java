/*
 * Opens the connection, traces the call when call tracing is on, sends the method, headers and
 * body, then collects status, headers and body into an HttpResponse and disconnects.
 */
package com.ibm.javart.services;

import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends a request to an external REST service over the connection that an EglHttpConnection
 * opens (through the system proxy when the run unit says so) and returns its response: status,
 * status message, headers and body, read in the charset of its content type (UTF-8 by default).
 */
public class RestServiceInvoker {

	private final Program program;

	public RestServiceInvoker(Program program) {
		this.program = program;
	}

	public HttpResponse invokeRestService(HttpRequest request, EglHttpConnection connection) throws IOException {
		HttpURLConnection conn = connection.openConnection(request);
		Trace trace = program._runUnit().getTrace();
		if (trace.traceIsOn(Trace.CALLS)) {
			trace.put("REST " + request.getMethod() + " " + request.getURL()
					+ (request.getProxy() == null ? "" : " " + request.getProxy()));
		}
		// The finally block disconnects even when sending or reading throws, so no connection is
		// left open.
		try {
			conn.setRequestMethod(request.getMethod());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// A body is written only when there is one and the method is not GET (in any case),
			// always as UTF-8 bytes.
			if (request.getBody() != null && !request.getMethod().equalsIgnoreCase("GET")) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
				}
			}
			HttpResponse response = new HttpResponse();
			response.setStatus(conn.getResponseCode());
			response.setStatusMessage(conn.getResponseMessage());
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// The status line appears under a null key in the header fields, so it is skipped;
				// repeated headers are joined with ", ".
				if (header.getKey() != null) {
					response.addHeader(header.getKey(), String.join(", ", header.getValue()));
				}
			}
			// A status of 400 or more is read from the error stream, which can be null; then the
			// body is empty.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			response.setBody(in == null ? "" : read(in, charset(conn.getContentType())));
			return response;
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in, Charset charset) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			stream.transferTo(bytes);
			return new String(bytes.toByteArray(), charset);
		}
	}

	private static Charset charset(String contentType) {
		int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		if (at != -1) {
			try {
				// The 8 skips "charset="; for "text/html; Charset=\"ISO-8859-1\"; q=1" the split,
				// trim and quote removal leave ISO-8859-1.
				return Charset.forName(contentType.substring(at + 8).split(";")[0].trim().replace("\"", ""));
			} catch (IllegalArgumentException e) {
				// An unknown charset: UTF-8.
			}
		}
		return StandardCharsets.UTF_8;
	}
}
