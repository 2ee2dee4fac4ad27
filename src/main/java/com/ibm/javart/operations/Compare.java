package com.ibm.javart.operations;

import com.ibm.javart.BigNumericValue;
import com.ibm.javart.DateValue;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.NumericValue;
import com.ibm.javart.SmallNumericValue;
import com.ibm.javart.resources.Program;

/**
 * The comparisons of generated code. Each run gives an ordering, negative, zero or positive, which
 * the caller tests with its relational operator (CompareStruct.LT ... GTE); the operator is passed
 * along only for the caller's record.
 */
public class Compare {

	private Compare() {
	}

	public static int run(Program program, BigNumericValue v1, BigNumericValue v2, int relationalOp) throws JavartException {
		return decimals(program, v1, v2);
	}

	public static int run(Program program, NumericValue v1, NumericValue v2, int relationalOp) throws JavartException {
		return decimals(program, v1, v2);
	}

	public static int run(Program program, SmallNumericValue v1, SmallNumericValue v2, int relationalOp) throws JavartException {
		return decimals(program, v1, v2);
	}

	/** Dates compare by day; invalid date digits give a data format error. */
	public static int run(Program program, DateValue v1, DateValue v2, int relationalOp) throws JavartException {
		return v1.getValue(program).compareTo(v2.getValue(program));
	}

	private static int decimals(Program program, FixedPointValue v1, FixedPointValue v2) throws JavartException {
		return v1.decimalValue(program).compareTo(v2.decimalValue(program));
	}
}
