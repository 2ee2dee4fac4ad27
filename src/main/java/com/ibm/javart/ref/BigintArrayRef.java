/*
 * value() casts to BigintArray, and accepts() admits null or a BigintArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.BigintArray;

/** A reference to a BigintArray. */
public class BigintArrayRef extends TypedReference<BigintArray> {

	private static final long serialVersionUID = 70L;

	public BigintArrayRef(String name, BigintArray value, String signature) {
		super(name, value, signature, BigintArray.class);
	}
}
