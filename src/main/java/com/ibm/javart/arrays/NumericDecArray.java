package com.ibm.javart.arrays;

import com.ibm.javart.NumericDecValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of NUMERIC with decimals items, each a copy of the template item. */
public class NumericDecArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public NumericDecArray(String name, Program program, int size, int initialMaxSize, int maxSize, NumericDecValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
