/*
 * Builds arrays of DBCHAR items, taking each item's length from the signature.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.DbcharItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of DBCHAR(n) items. */
public class DbcharArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public DbcharArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/**
	 * The length is the first digit run of the element signature, and a signature with no digits
	 * gives length 0.
	 */
	public Object makeNewElement(Program program) {
		return new DbcharItem(name, nullStatus, elementLength(), false, elementSignature());
	}
}
