package com.ibm.javart.ui.gateway;

import com.ibm.javart.resources.Trace;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * What the UI gateway service keeps in a browser's HTTP session: the one ServerRequest of the UI
 * program that runs for the session, and the trace. Bound to
 * the session, it hears when the session times out or is invalidated, and then releases the
 * session's UI program from the lock tables, which ends a program waiting in converse.
 */
public class UIGatewayServiceSessionData implements Serializable, HttpSessionBindingListener {

	private static final long serialVersionUID = 70L;

	private final Trace trace;
	private ServerRequest request;

	public UIGatewayServiceSessionData(Trace trace) {
		this.trace = trace;
	}

	public boolean isTraceable() {
		return trace.traceIsOn(Trace.CALLS);
	}

	public void trace(String text) {
		trace.put(text);
	}

	/** The request of the session's running UI program, or null when none runs. */
	ServerRequest getRequest() {
		return request;
	}

	void setRequest(ServerRequest request) {
		this.request = request;
	}

	public void valueBound(HttpSessionBindingEvent event) {
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		String sessionId = event.getSession().getId();
		if (isTraceable()) {
			trace("UI gateway session " + sessionId + " ended");
		}
		CsoJavaDirect.releaseLockTableMember(sessionId);
		CsoJavaDebugUI.releaseLockTableMember(sessionId);
	}
}
