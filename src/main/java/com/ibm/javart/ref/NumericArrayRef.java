/*
 * value() casts to NumericArray, and accepts() admits only null or a NumericArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.NumericArray;

/** A reference to a NumericArray. */
public class NumericArrayRef extends TypedReference<NumericArray> {

	private static final long serialVersionUID = 70L;

	public NumericArrayRef(String name, NumericArray value, String signature) {
		super(name, value, signature, NumericArray.class);
	}
}
