package com.ibm.javart;

/**
 * A big NUMERIC field held in the object; it starts as zero.
 */
public class BigNumericItem extends BigNumericValue {

	private static final long serialVersionUID = 70L;

	public BigNumericItem(String name, int nullStatus, int length, byte type, String signature) {
		super(name, nullStatus, length, type, signature);
		bytes = emptyBytes();
	}
}
