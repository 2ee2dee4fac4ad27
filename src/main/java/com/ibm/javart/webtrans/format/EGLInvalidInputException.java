package com.ibm.javart.webtrans.format;

import com.ibm.javart.JavartException;

public class EGLInvalidInputException extends JavartException {

    private static final long serialVersionUID = 70L;

    /**
     * Creates a new EGLInvalidInputException with the given message and ID.
     * @param messageID ID into the property table
     * @param message Message describing the exceptional condition
     */
    public EGLInvalidInputException(String messageID, String message) {
        // The message ID is kept so that callers can rethrow with the same ID.
        super(messageID, message);
    }

}
