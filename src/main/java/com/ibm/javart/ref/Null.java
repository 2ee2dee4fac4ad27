package com.ibm.javart.ref;

import java.io.Serializable;

/**
 * The NULL literal of generated code: assigned to a reference it unbinds it, assigned to a
 * nullable item it makes it null.
 */
public final class Null implements Serializable {

	private static final long serialVersionUID = 70L;

	public static final Null NULL = new Null();

	private Null() {
	}

	private Object readResolve() {
		return NULL;
	}
}
