package com.ibm.javart.operations;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.ref.Null;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;

/**
 * The text that an operand of the concatenation operator adds: its ConvertToString text, or
 * nothing for a null, NULL or an item whose null status is -1.
 */
public class ConcatValue {

	private ConcatValue() {
	}

	public static String run(Program program, Object value) throws JavartException {
		if (value instanceof Reference) {
			value = ((Reference)value).valueObject();
		}
		if (value == null || value instanceof Null || value instanceof Value && ((Value)value).getNullStatus() == -1) {
			return "";
		}
		return ConvertToString.run(program, value);
	}
}
