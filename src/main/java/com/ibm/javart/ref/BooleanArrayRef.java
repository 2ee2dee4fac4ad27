/*
 * value() casts to BooleanArray, and accepts() admits only null or a BooleanArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.BooleanArray;

/** A reference to a BooleanArray. */
public class BooleanArrayRef extends TypedReference<BooleanArray> {

	private static final long serialVersionUID = 70L;

	public BooleanArrayRef(String name, BooleanArray value, String signature) {
		super(name, value, signature, BooleanArray.class);
	}
}
