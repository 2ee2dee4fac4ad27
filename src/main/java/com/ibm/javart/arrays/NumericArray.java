package com.ibm.javart.arrays;

import com.ibm.javart.NumericValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of NUMERIC items, each a copy of the template item. */
public class NumericArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public NumericArray(String name, Program program, int size, int initialMaxSize, int maxSize, NumericValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
