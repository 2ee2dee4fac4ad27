/*
 * Binds a name to a BigNumericArray; value() casts to it, and accepts() takes null or a
 * BigNumericArray.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.BigNumericArray;

/** A reference to a BigNumericArray. */
public class BigNumericArrayRef extends TypedReference<BigNumericArray> {

	private static final long serialVersionUID = 70L;

	public BigNumericArrayRef(String name, BigNumericArray value, String signature) {
		super(name, value, signature, BigNumericArray.class);
	}
}
