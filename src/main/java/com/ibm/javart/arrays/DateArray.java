/*
 * Builds arrays of DATE items, and the DynamicArray constructor fills them through resize.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.DateItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of DATE items. */
public class DateArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public DateArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/**
	 * Each item gets the constructor's null status and the array signature without its leading
	 * digits.
	 */
	public Object makeNewElement(Program program) {
		return new DateItem(name, nullStatus, elementSignature());
	}
}
