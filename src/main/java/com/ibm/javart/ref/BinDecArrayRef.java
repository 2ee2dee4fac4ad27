/*
 * value() casts to BinDecArray, and accepts() admits null or a BinDecArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.BinDecArray;

/** A reference to a BinDecArray. */
public class BinDecArrayRef extends TypedReference<BinDecArray> {

	private static final long serialVersionUID = 70L;

	public BinDecArrayRef(String name, BinDecArray value, String signature) {
		super(name, value, signature, BinDecArray.class);
	}
}
