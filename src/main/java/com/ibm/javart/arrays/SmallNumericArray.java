package com.ibm.javart.arrays;

import com.ibm.javart.SmallNumericValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of small NUMERIC items, each a copy of the template item. */
public class SmallNumericArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public SmallNumericArray(String name, Program program, int size, int initialMaxSize, int maxSize, SmallNumericValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
