package com.ibm.javart.arrays;

import com.ibm.javart.BinDecValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of BIN with decimals items, each a copy of the template item. */
public class BinDecArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public BinDecArray(String name, Program program, int size, int initialMaxSize, int maxSize, BinDecValue template,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, template, signature);
	}
}
