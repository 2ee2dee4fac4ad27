package com.ibm.javart;

/**
 * Anything that a record holds: a scalar Value, a Container, an array or a reference.
 */
public interface Storage {

	/** The field name of this storage within its record. */
	String name();

	/** A copy, as the debugger's copies of records make field by field. */
	Object clone() throws CloneNotSupportedException;
}
