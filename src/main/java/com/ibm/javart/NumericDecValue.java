package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.math.BigDecimal;

/**
 * A NUMERIC or DECIMAL with decimals, held as a BigDecimal of scale decimals, in one of the
 * decimal-digit layouts (num, numc, decimal, pacf).
 */
public abstract class NumericDecValue extends FixedPointValue {

	private static final long serialVersionUID = 70L;

	public NumericDecValue(String name, int nullStatus, int length, int decimals, byte type, String signature) {
		super(name, nullStatus, length, decimals, type, signature);
	}

	public BigDecimal getValue(Program program) throws JavartException {
		return decimalValue(program);
	}

	/** Sets the value; digits beyond the decimals are dropped. */
	public void setValue(BigDecimal value) {
		setDecimalValue(value);
	}

	@Override
	public int getValueType() {
		return 16;
	}
}
