/*
 * Keeps a BIGINT's value in a plain long field that the getter and setter read and write directly;
 * a new item holds zero.
 */
package com.ibm.javart;

/**
 * A BIGINT field held in the object.
 */
public class BigintItem extends BigintValue {

	private static final long serialVersionUID = 70L;

	private long value;

	public BigintItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	@Override
	public long getValue() {
		return value;
	}

	@Override
	public void setValue(long value) {
		this.value = value;
	}
}
