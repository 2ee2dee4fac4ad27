package com.ibm.javart;

/**
 * The kinds of message key that a page edit reports: a runtime message from the message catalog,
 * or a key that the user's own resource bundle defines.
 */
public class EglMessageType {

	/** A runtime message ID such as EGL0712E. */
	public static final int EGL_RT = 0;

	/** A key of the application's own messages. */
	public static final int USER_DEFINED = 1;
}
