package com.ibm.javart;

/**
 * A NUMERIC or DECIMAL field with decimals held in the object; it starts as zero.
 */
public class NumericDecItem extends NumericDecValue {

	private static final long serialVersionUID = 70L;

	public NumericDecItem(String name, int nullStatus, int length, int decimals, byte type, String signature) {
		super(name, nullStatus, length, decimals, type, signature);
		bytes = emptyBytes();
	}
}
