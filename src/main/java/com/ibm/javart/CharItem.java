package com.ibm.javart;

/**
 * A CHAR(n) field held in the object; it starts as blanks.
 */
public class CharItem extends CharValue {

	private static final long serialVersionUID = 70L;

	private byte[] value;

	public CharItem(String name, int nullStatus, int length, boolean ignoreCase, String signature) {
		super(name, nullStatus, length, ignoreCase, signature);
		value = fit(new byte[0], length, Constants.BLANK_BYTE);
	}

	@Override
	public byte[] getValue() {
		return value;
	}

	@Override
	public void setValue(byte[] value) {
		this.value = fit(value, length, Constants.BLANK_BYTE);
	}
}
