/*
 * Builds arrays of MBCHAR items, taking each item's length from the signature.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.MbcharItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of MBCHAR(n) items. */
public class MbcharArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public MbcharArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/**
	 * The length is the first digit run of the element signature, and a signature with no digits
	 * gives length 0.
	 */
	public Object makeNewElement(Program program) {
		return new MbcharItem(name, nullStatus, elementLength(), false, elementSignature());
	}
}
