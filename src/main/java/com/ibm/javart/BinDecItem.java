package com.ibm.javart;

/**
 * A BIN field with decimals held in the object; it starts as zero.
 */
public class BinDecItem extends BinDecValue {

	private static final long serialVersionUID = 70L;

	public BinDecItem(String name, int nullStatus, int length, int decimals, String signature) {
		super(name, nullStatus, length, decimals, signature);
		bytes = emptyBytes();
	}
}
