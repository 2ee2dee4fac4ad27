/*
 * Keeps the SMALLFLOAT in a plain float field, which starts at 0.0, and reads and writes only that
 * field.
 */
package com.ibm.javart;

/**
 * A SMALLFLOAT field held in the object.
 */
public class SmallfloatItem extends SmallfloatValue {

	private static final long serialVersionUID = 70L;

	private float value;

	public SmallfloatItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	@Override
	public float getValue() {
		return value;
	}

	@Override
	public void setValue(float value) {
		this.value = value;
	}
}
