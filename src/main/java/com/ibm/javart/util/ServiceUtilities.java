package com.ibm.javart.util;

import com.ibm.javart.JavartException;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.services.Binding;
import com.ibm.javart.services.EGLBinding;

import egl.core.ServiceInvocationException_Ex;
import egl.core.ServiceKind;
import egl.core.ServiceLib_Lib;

import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Helpers of the service runtime: the context of the service request on this thread, the
 * service exceptions, the class name of a binding and the programs that service code runs in.
 */
public class ServiceUtilities {

	/**
	 * The context of the service request that this thread serves: an HttpServletRequest, a
	 * ServletEndpointContext or a WebServiceContext, as the host stores it.
	 */
	public static final ThreadLocal<Object> context = new ThreadLocal<Object>();

	private ServiceUtilities() {
	}

	public static void storeContext(Object requestContext) {
		context.set(requestContext);
	}

	public static Object getContext() {
		return context.get();
	}

	public static void removeContext() {
		context.remove();
	}

	/** Throws a ServiceInvocationException of a web service with the message of the ID. */
	public static void throwInvocationException(Program program, String id, Object[] inserts) throws JavartException {
		throwInvocationException(program, id, inserts, "", "", "");
	}

	/**
	 * Throws a ServiceInvocationException of a web service with the message of the ID and the
	 * fault code, fault actor and detail (a text or an exception, whose message is taken).
	 */
	public static void throwInvocationException(Program program, String id, Object[] inserts, String code, Object actor,
			Object detail) throws JavartException {
		throw buildInvocationException(program, id, JavartUtil.errorMessage(program, id, inserts), code, text(actor),
				text(detail), ServiceKind.WEB.getValue());
	}

	/** Throws a ServiceInvocationException of an EGL service with the message of the ID. */
	public static void throwEglInvocationException(Program program, String id, Object[] inserts) throws JavartException {
		throw buildInvocationException(program, id, JavartUtil.errorMessage(program, id, inserts), "", "", "",
				ServiceKind.EGL.getValue());
	}

	/** A ServiceInvocationException of the ServiceKind value; traced when calls are traced. */
	public static ServiceInvocationException_Ex buildInvocationException(Program program, String id, String message,
			String code, String actor, String detail, int kind) throws JavartException {
		Trace trace = program._runUnit().getTrace();
		if (trace.traceIsOn(Trace.CALLS)) {
			trace.put(message);
		}
		return new ServiceInvocationException_Ex(id, message, kind, code, actor, detail);
	}

	private static String text(Object detail) {
		if (detail instanceof Throwable) {
			return ServiceLib_Lib.getMessage((Throwable)detail);
		}
		return detail == null ? "" : detail.toString();
	}

	/**
	 * True when the value of an in/out parameter comes back in a copy: a pooled temporary item
	 * cannot carry it, so the caller passes the real target as the next in/out parameter.
	 */
	public static boolean hasExtraOutParameter(Object parameter) {
		return parameter instanceof TemporaryValue;
	}

	/** The qualified class name that a binding names: an EGL binding's class, else its interface. */
	public static String getClassName(Binding binding) {
		return binding instanceof EGLBinding ? ((EGLBinding)binding).getClassName() : binding.getInterfaceName();
	}

	/**
	 * A program of the name that runs nothing, in a run unit of its own, for service code that
	 * needs one. In a J2EE server (isJ2EE) the string entries of the JNDI environment
	 * java:comp/env are added to the run unit's properties.
	 */
	public static Program programInstance(String name, boolean isJ2EE) {
		RunUnit runUnit = new RunUnit(new JavartProperties());
		if (isJ2EE) {
			InitialContext jndi = runUnit.getInitialContext();
			try {
				NamingEnumeration<NameClassPair> names = jndi == null ? null : jndi.list("java:comp/env");
				while (names != null && names.hasMore()) {
					String key = names.next().getName();
					Object value = jndi.lookup("java:comp/env/" + key);
					if (value instanceof String) {
						runUnit.getProperties().put(key, (String)value);
					}
				}
			} catch (NamingException e) {
				// No environment: the properties stay as they are.
			}
		}
		try {
			return new Program(name, name, runUnit, false, true);
		} catch (JavartException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** programInstance(name, false). */
	public static Program program(String name) {
		return programInstance(name, false);
	}
}
