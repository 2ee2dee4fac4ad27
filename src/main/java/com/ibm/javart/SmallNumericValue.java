package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * A NUMERIC of up to 9 digits without decimals, held as an int, in one of the decimal-digit
 * layouts (num, numc, decimal, pacf).
 */
public abstract class SmallNumericValue extends FixedPointValue {

	private static final long serialVersionUID = 70L;

	public SmallNumericValue(String name, int nullStatus, int length, byte type, String signature) {
		super(name, nullStatus, length, 0, type, signature);
	}

	public int getValue(Program program) throws JavartException {
		return unscaledValue(program).intValue();
	}

	public void setValue(int value) {
		setUnscaledValue(java.math.BigInteger.valueOf(value));
	}

	@Override
	public int getValueType() {
		return 13;
	}
}
