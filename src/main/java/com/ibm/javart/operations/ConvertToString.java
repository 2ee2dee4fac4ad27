package com.ibm.javart.operations;

import com.ibm.javart.JavartException;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.resources.Program;

/**
 * Converts a value to its text.
 */
public class ConvertToString {

	public static String run(Program program, SmallintValue value) throws JavartException {
		return String.valueOf(value.getValue());
	}
}
