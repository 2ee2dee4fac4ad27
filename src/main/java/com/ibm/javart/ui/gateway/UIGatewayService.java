package com.ibm.javart.ui.gateway;

import com.ibm.javart.DebugSupport;
import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.debug.EGLSourceNotFoundException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.services.ServiceCore;
import com.ibm.javart.util.Aliaser;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;

import egl.ui.gateway.UIGatewayRecord;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The UI gateway service, the REST service through which a browser drives a UI program turn by
 * turn. Its one function, invokeProgram(gatewayRecord UIGatewayRecord inOut), takes the program's
 * name and the data of the browser's screen and gives back the data of the program's next screen,
 * or terminated when the program ended. The first call of an HTTP session starts the program (by
 * the Java alias of its name) with the data as its input; later calls answer its converse. The
 * session keeps the program's ServerRequest (UIGatewayServiceSessionData) until the program ends.
 * In debug mode the program runs under the debugger (CsoJavaDebugUI), or as generated Java where
 * the debugger has no source for it. The dispatcher finds it as service class UIGatewayService
 * (implementation UIGatewayService_Impl), marked stateful.
 */
public class UIGatewayService extends Program implements ServiceCore {

	private static final long serialVersionUID = 70L;

	/** The gateway IDs of the sessions' requests, unique across the sessions. */
	private static GatewayIDManager idManager;

	public UIGatewayService(RunUnit ru) throws JavartException {
		super("UIGatewayService", "UIGatewayService", ru, false, true);
	}

	public boolean isTraceOn() {
		return _runUnit().getTrace().traceIsOn(Trace.CALLS);
	}

	public void trace(String text) {
		_runUnit().getTrace().put(text);
	}

	public MethodParameter[] parameters(String function) throws JavartException {
		if (!function.equals("invokeProgram")) {
			return null;
		}
		// Kind 2: in and out.
		return new MethodParameter[] { new MethodParameter(new UIGatewayRecord("gatewayRecord", null, this, -2,
			"Tegl/ui/gateway/UIGatewayRecord;"), 2) };
	}

	public Object ezeInvoke(String function, String signature, Object[] args) throws Exception {
		UIGatewayRecord record = (UIGatewayRecord)((MethodParameter)args[0]).parameter();
		HttpSession session = session();
		UIGatewayServiceSessionData sessionData = sessionData(session);
		synchronized (sessionData) {
			ServerRequest request = sessionData.getRequest();
			if (request == null) {
				request = new ServerRequest();
				request.setSessionId(idManager().getSessionID());
				request.setEzeusr(session.getId());
				request.setUIProgramName(record.getUIProgramName());
				request.setUIProgramAlias(Aliaser.getAlias(record.getUIProgramName()));
				// A terminated request starts the program.
				request.setUITerminated(true);
				sessionData.setRequest(request);
			} else {
				request.setUITerminated(false);
			}
			request.setUIData(record.getdata());
			request.setUIDataEncoding(record.getdataEncoding());
			try {
				callServer(request, sessionData);
			} finally {
				if (request.isUITerminated()) {
					sessionData.setRequest(null);
				}
			}
			record.setUIProgramName_AsString(request.getUIProgramName());
			record.setdata(request.getUIData());
			record.setterminated(request.isUITerminated());
		}
		return null;
	}

	private void callServer(ServerRequest request, UIGatewayServiceSessionData sessionData) throws Exception {
		if (DebugSupport.DEBUG_MODE) {
			try {
				new CsoJavaDebugUI().callServer(request, sessionData);
				return;
			} catch (EGLSourceNotFoundException e) {
				if (isTraceOn()) {
					trace("UIGatewayService: no debug source for " + request.getUIProgramName() + ", the generated program runs");
				}
			}
		}
		new CsoJavaDirect().callServer(request, sessionData);
	}

	/** The HTTP session of the request that the service serves. */
	private static HttpSession session() throws JavartException {
		Object context = ServiceUtilities.getContext();
		if (!(context instanceof HttpServletRequest)) {
			throw new JavartException("EGL2303E", JavartUtil.errorMessage(null, "EGL2303E"));
		}
		return ((HttpServletRequest)context).getSession(true);
	}

	private UIGatewayServiceSessionData sessionData(HttpSession session) {
		String key = UIGatewayServiceSessionData.class.getName();
		synchronized (UIGatewayService.class) {
			UIGatewayServiceSessionData data = (UIGatewayServiceSessionData)session.getAttribute(key);
			if (data == null) {
				data = new UIGatewayServiceSessionData(_runUnit().getTrace());
				session.setAttribute(key, data);
			}
			return data;
		}
	}

	private GatewayIDManager idManager() throws JavartException {
		synchronized (UIGatewayService.class) {
			if (idManager == null) {
				idManager = new GatewayIDManager(this, null);
			}
			return idManager;
		}
	}
}
