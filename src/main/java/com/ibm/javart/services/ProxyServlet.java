package com.ibm.javart.services;

import com.ibm.javart.util.ServiceUtilities;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet of the service dispatcher: hands every request to ProxyEventHandler.runProxy and
 * writes its response as JSON. A URL with "___proxy" carries in its body the request to forward
 * (HttpRequest.create); any other is served by the REST service that the servlet's init
 * parameters name, each parameter a path and its service (see RestServiceProjectInfo), e.g.
 * "/calc" = "test.Calc".
 */
public class ProxyServlet extends HttpServlet {

	private static final long serialVersionUID = 70L;

	private RestServiceProjectInfo projectInfo;

	@Override
	public void init() {
		Map<String, String> services = new HashMap<String, String>();
		for (String name : Collections.list(getInitParameterNames())) {
			if (name.startsWith("/")) {
				services.put(name, getInitParameter(name));
			}
		}
		projectInfo = services.isEmpty() ? null : new RestServiceProjectInfo(services);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String url = req.getRequestURL().toString();
		String content = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (String name : Collections.list(req.getHeaderNames())) {
			headers.put(name, req.getHeader(name));
		}
		HttpRequest request = url.contains("___proxy") ? HttpRequest.create(content)
				: new HttpRequest(url, req.getMethod(), headers, content, req.getPathInfo());
		ProxyEventHandler handler = new ProxyEventHandler(projectInfo, true) {
			@Override
			protected boolean isJ2EE() {
				return true;
			}
		};
		ServiceUtilities.storeContext(req);
		try {
			HttpResponse response = handler.runProxy(url, new RuiBrowserHttpRequest(url, req.getMethod(), headers, content), request);
			if (response == null) { // a service request without services in the init parameters
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			resp.setStatus(response.getStatus());
			response.getHeaders().forEach(resp::setHeader);
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().write(response.getBody(handler.program()));
		} finally {
			ServiceUtilities.removeContext();
		}
	}
}
