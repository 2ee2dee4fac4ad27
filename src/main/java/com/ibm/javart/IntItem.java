/*
 * Keeps an INT's value in a plain int that IntValue's buffer and text methods reach through
 * getValue and setValue.
 */
package com.ibm.javart;

/**
 * An INT field held in the object.
 */
public class IntItem extends IntValue {

	private static final long serialVersionUID = 70L;

	/**
	 * Holds 0 until setValue or a buffer load stores a value.
	 */
	private int value;

	public IntItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public void setValue(int value) {
		this.value = value;
	}
}
