package com.ibm.javart;

import com.ibm.javart.debug.DebugService;
import com.ibm.javart.debug.EGLDebuggerClassLoader;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.util.ServiceUtilities;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Settings that the runtime shares with its debugger and with the code that loads classes by
 * name: the debug mode, the class loader for application classes (JDBC drivers, services) and the
 * code page of character data whose field has no encoding of its own. In debug mode it also hands
 * service functions to the debugger's interpreter.
 */
public class DebugSupport {

	/** True when the runtime runs under the debugger (system property com.ibm.javart.debug). */
	public static final boolean DEBUG_MODE = Boolean.getBoolean("com.ibm.javart.debug");

	/**
	 * The class of the debugger's interpreter that runs a service (system property
	 * com.ibm.javart.debug.service): a DebugService with a public constructor taking the service
	 * name, its package and the service type. It is loaded from the places the debug engine names.
	 */
	private static final String SERVICE_INTERPRETER = System.getProperty("com.ibm.javart.debug.service",
		"com.ibm.javart.debug.standin.InterpretedService");

	/** The loader for classes named in properties. */
	public static ClassLoader classLoader = DebugSupport.class.getClassLoader();

	/**
	 * The code page of single-, multi- and double-byte character data: system property
	 * com.ibm.javart.codepage, else MS932 on ASCII platforms and Cp939 on EBCDIC ones (both hold
	 * the single-byte characters and double-byte ones, blanks 0x20/0x8140 and 0x40/0x4040).
	 */
	public static String codepage = System.getProperty("com.ibm.javart.codepage", Platform.IS_ASCII ? "MS932" : "Cp939");

	/**
	 * The interpreter of the service pkg.name (pkg null for the default package). The first call
	 * makes classLoader an EGLDebuggerClassLoader over the loader it was, which asks the debug
	 * engine where the debugger's classes are. A failure is EGL1603E.
	 */
	public static synchronized DebugService createService(String name, String pkg, String serviceType)
			throws JavartException {
		String service = pkg == null ? name : pkg + '.' + name;
		Throwable failure;
		try {
			if (!(classLoader instanceof EGLDebuggerClassLoader)) {
				classLoader = new EGLDebuggerClassLoader(classLoader);
			}
			Class<?> interpreter = Class.forName(SERVICE_INTERPRETER, true, classLoader);
			return (DebugService)interpreter.getConstructor(String.class, String.class, String.class)
				.newInstance(name, pkg, serviceType);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof JavartException) {
				throw (JavartException)e.getCause();
			}
			failure = e.getCause();
		} catch (IOException | ReflectiveOperationException | ClassCastException e) {
			failure = e;
		}
		ServiceUtilities.throwEglInvocationException(ServiceUtilities.program("DebugServiceServlet"), "EGL1603E",
			new Object[] { service, String.valueOf(failure) });
		return null;
	}

	/**
	 * Runs a function of the service in the interpreter, with classLoader as the thread's context
	 * class loader, and gives the parameters as the function left them.
	 */
	public static byte[][] debugService(DebugService service, String functionName, int breakpointControl,
			boolean isSOAPServiceCall, boolean useJSONFormat, byte[][] parmData) throws JavartException, IOException {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(classLoader);
		try {
			return service.interpretFunction(functionName, breakpointControl, isSOAPServiceCall, useJSONFormat,
				parmData);
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
