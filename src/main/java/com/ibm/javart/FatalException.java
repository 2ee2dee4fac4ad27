package com.ibm.javart;

/**
 * An error that ends the run unit.
 */
public class FatalException extends JavartException {

	private static final long serialVersionUID = 70L;

	public FatalException(String id, String msg) {
		super(id, msg);
	}
}
