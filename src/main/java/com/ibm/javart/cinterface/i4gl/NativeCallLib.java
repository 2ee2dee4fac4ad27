package com.ibm.javart.cinterface.i4gl;

import com.ibm.javart.JavartException;
import com.ibm.javart.util.JavartUtil;

/**
 * The Java side of native C function calls: it keeps the argument stack through which the
 * caller and the C function pass arguments and return values, one stack for each thread, and
 * reports the errors of those calls.
 */
public class NativeCallLib {

	private static final ThreadLocal<I4glArgumentStack> argumentStack = new ThreadLocal<I4glArgumentStack>() {
		protected I4glArgumentStack initialValue() {
			return new I4glArgumentStack();
		}
	};

	private NativeCallLib() {
	}

	/** The argument stack of the current thread, created on first use. */
	public static I4glArgumentStack getArgumentStack() {
		return argumentStack.get();
	}

	/** Throws a JavartException with the ID and its message text. */
	public static void raiseError(String id, Object[] inserts) throws JavartException {
		throw new JavartException(id, JavartUtil.errorMessage(null, id, inserts));
	}
}
