package com.ibm.javart;

/**
 * A DATE field held in the object; it starts as today.
 */
public class DateItem extends DateValue {

	private static final long serialVersionUID = 70L;

	public DateItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
		bytes = emptyBytes();
	}
}
