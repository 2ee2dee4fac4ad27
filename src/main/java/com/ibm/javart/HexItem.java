package com.ibm.javart;

/**
 * A HEX field held in the object; it starts as zero bytes.
 */
public class HexItem extends HexValue {

	private static final long serialVersionUID = 70L;

	public HexItem(String name, int nullStatus, int length, String signature) {
		super(name, nullStatus, length, signature);
	}
}
