package com.ibm.javart;

/**
 * A DBCHAR field held in the object; it starts as double-byte blanks.
 */
public class DbcharItem extends DbcharValue {

	private static final long serialVersionUID = 70L;

	public DbcharItem(String name, int nullStatus, int length, boolean hasIsValid, String signature) {
		super(name, nullStatus, length, hasIsValid, signature);
	}
}
