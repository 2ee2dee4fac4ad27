/*
 * Builds arrays of CHAR items, taking each item's length from the signature.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.CharItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of CHAR(n) items. */
public class CharArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public CharArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/**
	 * elementLength reads the first run of digits, so a "1C10;" array makes CHAR items of length
	 * 10 with signature "C10;".
	 */
	public Object makeNewElement(Program program) {
		return new CharItem(name, nullStatus, elementLength(), false, elementSignature());
	}
}
