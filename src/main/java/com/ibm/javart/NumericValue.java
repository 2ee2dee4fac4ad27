package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * A NUMERIC of up to 18 digits without decimals, held as a long, in one of the decimal-digit
 * layouts (num, numc, decimal, pacf).
 */
public abstract class NumericValue extends FixedPointValue {

	private static final long serialVersionUID = 70L;

	public NumericValue(String name, int nullStatus, int length, byte type, String signature) {
		super(name, nullStatus, length, 0, type, signature);
	}

	public long getValue(Program program) throws JavartException {
		return unscaledValue(program).longValue();
	}

	public void setValue(long value) {
		setUnscaledValue(java.math.BigInteger.valueOf(value));
	}

	@Override
	public int getValueType() {
		return 14;
	}
}
