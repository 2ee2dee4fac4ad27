package com.ibm.javart;

import com.ibm.javart.resources.Program;

public class JavartException extends Exception {

	private String id;	
	private static final long serialVersionUID = 70L;
	/**
	 * Read once when the class loads, so changing the property afterwards has no effect. Stack
	 * traces are off unless the property is "true".
	 */
	static final boolean NO_STACK_TRACES = ! Boolean.getBoolean("com.ibm.javart.StackTraces");	

	public JavartException(String id, String msg) {
		super(msg);
		this.id = id;
	}

	/**
	 * Always rethrows this exception's ID and message as a FatalException and never returns
	 * normally.
	 */
	public void caughtInV60Mode(Program runUnit) throws JavartException {
		throw new FatalException(getMessageID(), getMessage());
	}

	/** Message identifier. */
	public String getMessageID() {
		return id;
	}


	/**
	 * Stack traces are not filled in by default.
	 *
	 * The com.ibm.javart.StackTraces system property can be set to "true"
	 * to turn stacktrace generation back on.
	 *
	 * @return this exception, without a stack trace unless stack traces are enabled.
	 */
	public Throwable fillInStackTrace() {
		if (NO_STACK_TRACES)
			return this;
		else
			return super.fillInStackTrace();
	}
}
