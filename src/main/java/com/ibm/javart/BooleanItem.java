/*
 * Keeps a BOOLEAN's value in a plain boolean field that the getter and setter read and write
 * directly; a new item holds false.
 */
package com.ibm.javart;

/**
 * A BOOLEAN field held in the object.
 */
public class BooleanItem extends BooleanValue {

	private static final long serialVersionUID = 70L;

	private boolean value;

	public BooleanItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	@Override
	public boolean getValue() {
		return value;
	}

	@Override
	public void setValue(boolean value) {
		this.value = value;
	}
}
