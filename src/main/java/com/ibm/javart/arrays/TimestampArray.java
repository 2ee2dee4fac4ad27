package com.ibm.javart.arrays;

import com.ibm.javart.TimestampValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of TIMESTAMP items, each a copy of the template item. */
public class TimestampArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public TimestampArray(String name, Program program, int size, int initialMaxSize, int maxSize, TimestampValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
