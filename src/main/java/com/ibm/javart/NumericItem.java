package com.ibm.javart;

/**
 * A NUMERIC field held in the object; it starts as zero.
 */
public class NumericItem extends NumericValue {

	private static final long serialVersionUID = 70L;

	public NumericItem(String name, int nullStatus, int length, byte type, String signature) {
		super(name, nullStatus, length, type, signature);
		bytes = emptyBytes();
	}
}
