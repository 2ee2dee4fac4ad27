package com.ibm.javart.arrays;

import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of month INTERVAL items, each a copy of the template item. */
public class MonthIntervalArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public MonthIntervalArray(String name, Program program, int size, int initialMaxSize, int maxSize, MonthIntervalValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
