package com.ibm.javart;

import com.ibm.javart.util.NumericUtil;

import java.math.BigDecimal;

/**
 * A BIN(length, decimals): a binary integer of 2, 4 or 8 bytes for up to 4, 9 or 18 digits,
 * scaled by its decimals. It is never invalid.
 */
public abstract class BinDecValue extends FixedPointValue {

	private static final long serialVersionUID = 70L;

	public BinDecValue(String name, int nullStatus, int length, int decimals, String signature) {
		super(name, nullStatus, length, decimals, NumericUtil.BIN, signature);
	}

	/** The largest value of length digits with the decimals, e.g. 99.9 for BIN(3,1). */
	public BigDecimal getMaxValue() {
		return new BigDecimal(NumericUtil.tenToThe(length).subtract(java.math.BigInteger.ONE), decimals);
	}

	public BigDecimal getMinValue() {
		return getMaxValue().negate();
	}

	@Override
	public int getValueType() {
		return 10;
	}
}
