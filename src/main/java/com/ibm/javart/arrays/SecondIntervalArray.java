package com.ibm.javart.arrays;

import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of second INTERVAL items, each a copy of the template item. */
public class SecondIntervalArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public SecondIntervalArray(String name, Program program, int size, int initialMaxSize, int maxSize, SecondIntervalValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
