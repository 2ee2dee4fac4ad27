/*
 * value() casts to IntArray, and accepts() admits null or an IntArray, through TypedReference's
 * class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.IntArray;

/** A reference to a IntArray. */
public class IntArrayRef extends TypedReference<IntArray> {

	private static final long serialVersionUID = 70L;

	public IntArrayRef(String name, IntArray value, String signature) {
		super(name, value, signature, IntArray.class);
	}
}
