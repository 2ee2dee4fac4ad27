package com.ibm.javart.arrays;

import com.ibm.javart.BigNumericValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of big NUMERIC items, each a copy of the template item. */
public class BigNumericArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public BigNumericArray(String name, Program program, int size, int initialMaxSize, int maxSize, BigNumericValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
