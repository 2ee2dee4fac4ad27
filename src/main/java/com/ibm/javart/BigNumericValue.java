package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.math.BigInteger;

/**
 * A NUMERIC of more than 18 digits without decimals, held as a BigInteger, in one of the
 * decimal-digit layouts (num, numc, decimal, pacf).
 */
public abstract class BigNumericValue extends FixedPointValue {

	private static final long serialVersionUID = 70L;

	public BigNumericValue(String name, int nullStatus, int length, byte type, String signature) {
		super(name, nullStatus, length, 0, type, signature);
	}

	public BigInteger getValue(Program program) throws JavartException {
		return unscaledValue(program);
	}

	public void setValue(BigInteger value) {
		setUnscaledValue(value);
	}

	@Override
	public int getValueType() {
		return 15;
	}
}
