package com.ibm.javart.resources;

import com.ibm.javart.JavartException;

/**
 * Thrown to leave the current program and go back to its caller, as the EXIT PROGRAM
 * statement does.
 */
public class EglExit extends JavartException {

	private static final long serialVersionUID = 70L;

	public EglExit() {
		super("", "");
	}
}
