/*
 * Keeps a FLOAT's value in a plain double that FloatValue's buffer and text methods reach through
 * getValue and setValue.
 */
package com.ibm.javart;

/**
 * A FLOAT field held in the object.
 */
public class FloatItem extends FloatValue {

	private static final long serialVersionUID = 70L;

	/**
	 * Holds 0.0 until setValue or a buffer load stores a value.
	 */
	private double value;

	public FloatItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public void setValue(double value) {
		this.value = value;
	}
}
