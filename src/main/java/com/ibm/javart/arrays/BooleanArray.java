/*
 * Builds arrays of BOOLEAN items and can copy their values out into a boolean[].
 */
package com.ibm.javart.arrays;

import com.ibm.javart.BooleanItem;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of BOOLEAN items. */
public class BooleanArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public BooleanArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/**
	 * Called from resize inside the DynamicArray constructor, after name, nullStatus and signature
	 * are set.
	 */
	public Object makeNewElement(Program program) {
		return new BooleanItem(name, nullStatus, elementSignature());
	}

	public boolean[] toPrimitiveArray() {
		// Index i of the result is 0-based element i, and each element's null status is not
		// consulted.
		boolean[] values = new boolean[elements.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((BooleanValue)elements.get(i)).getValue();
		}
		return values;
	}
}
