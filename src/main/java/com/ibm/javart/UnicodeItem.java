package com.ibm.javart;

/**
 * A UNICODE field held in the object; it starts as blanks.
 */
public class UnicodeItem extends UnicodeValue {

	private static final long serialVersionUID = 70L;

	public UnicodeItem(String name, int nullStatus, int length, String signature) {
		super(name, nullStatus, length, signature);
		bytes = emptyBytes();
	}
}
