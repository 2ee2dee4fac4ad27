package com.ibm.javart.webtrans.format;

/**
 * Gives the text of the user's own message keys, which a UI record names for its fields in place
 * of the runtime's messages.
 */
public interface UserMessageSource {

	/** The text of the message with its inserts. */
	String getUserMessage(String key, Object[] inserts);
}
