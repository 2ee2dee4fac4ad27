/*
 * Builds arrays of BIGINT items, and the DynamicArray constructor fills them by calling
 * makeNewElement once for each element that resize adds.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.BigintItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of BIGINT items. */
public class BigintArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public BigintArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/**
	 * Each item gets the constructor's null status and the array signature without its leading
	 * digits.
	 */
	public Object makeNewElement(Program program) {
		return new BigintItem(name, nullStatus, elementSignature());
	}
}
