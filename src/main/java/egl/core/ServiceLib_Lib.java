package egl.core;

import java.lang.reflect.InvocationTargetException;

/**
 * The service library, as far as the runtime uses it: the text that reports an exception in a
 * service error.
 */
public class ServiceLib_Lib {

	private ServiceLib_Lib() {
	}

	/**
	 * The message of an exception: for a failed reflective call that of its cause, else the
	 * exception's own message or, when it has none, its class name.
	 */
	public static String getMessage(Throwable t) {
		if (t instanceof InvocationTargetException && t.getCause() != null) {
			return getMessage(t.getCause());
		}
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}
}
