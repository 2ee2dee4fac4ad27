package com.ibm.javart.debug;

/**
 * Thrown when the debugger should interpret a part but has no source for it.
 */
public class EGLSourceNotFoundException extends Exception {

	private static final long serialVersionUID = 70L;

	public EGLSourceNotFoundException() {
		super();
	}
}
