package com.ibm.javart;

/**
 * A small NUMERIC field held in the object; it starts as zero.
 */
public class SmallNumericItem extends SmallNumericValue {

	private static final long serialVersionUID = 70L;

	public SmallNumericItem(String name, int nullStatus, int length, byte type, String signature) {
		super(name, nullStatus, length, type, signature);
		bytes = emptyBytes();
	}
}
