/*
 * Binds a name to a NumericDecArray; value() casts to it, and accepts() takes only null or a
 * NumericDecArray.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.NumericDecArray;

/** A reference to a NumericDecArray. */
public class NumericDecArrayRef extends TypedReference<NumericDecArray> {

	private static final long serialVersionUID = 70L;

	public NumericDecArrayRef(String name, NumericDecArray value, String signature) {
		super(name, value, signature, NumericDecArray.class);
	}
}
