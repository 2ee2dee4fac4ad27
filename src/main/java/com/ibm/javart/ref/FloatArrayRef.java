/*
 * value() casts to FloatArray, and accepts() admits null or a FloatArray, through TypedReference's
 * class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.FloatArray;

/** A reference to a FloatArray. */
public class FloatArrayRef extends TypedReference<FloatArray> {

	private static final long serialVersionUID = 70L;

	public FloatArrayRef(String name, FloatArray value, String signature) {
		super(name, value, signature, FloatArray.class);
	}
}
