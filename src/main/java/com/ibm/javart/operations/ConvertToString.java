package com.ibm.javart.operations;

import com.ibm.javart.JavartException;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.Value;
import com.ibm.javart.ref.Null;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.math.BigDecimal;

/**
 * Converts a value to its text.
 */
public class ConvertToString {

	public static String run(Program program, SmallintValue value) throws JavartException {
		return String.valueOf(value.getValue());
	}

	/**
	 * The text of an item (its toConcatString), of a Java string, number or boolean, or of what a
	 * reference refers to. Decimals are written without an exponent. A null raises EGL0004E; a
	 * record or an array cannot be converted.
	 */
	public static String run(Program program, Object value) throws JavartException {
		if (value instanceof Reference) {
			value = ((Reference)value).valueObject();
		}
		if (value instanceof String) {
			return (String)value;
		} else if (value instanceof Value) {
			return ((Value)value).toConcatString(program);
		} else if (value instanceof BigDecimal) {
			return ((BigDecimal)value).toPlainString();
		} else if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
			return value.toString();
		} else if (value == null || value instanceof Null) {
			JavartUtil.throwNullValueException(program);
		}
		Assign.typeCast(program, value, "string");
		return null;
	}
}
