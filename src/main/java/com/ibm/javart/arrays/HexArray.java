/*
 * Builds arrays of HEX items, taking each item's length from the signature.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.HexItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of HEX(n) items. */
public class HexArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public HexArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/**
	 * An element signature whose first digit run is 8 gives HEX items of length 8, and one with no
	 * digits gives 0.
	 */
	public Object makeNewElement(Program program) {
		return new HexItem(name, nullStatus, elementLength(), elementSignature());
	}
}
