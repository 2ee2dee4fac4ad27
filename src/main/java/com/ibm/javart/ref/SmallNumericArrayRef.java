/*
 * Binds a name to a SmallNumericArray; value() casts to it, and accepts() takes only null or a
 * SmallNumericArray.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.SmallNumericArray;

/** A reference to a SmallNumericArray. */
public class SmallNumericArrayRef extends TypedReference<SmallNumericArray> {

	private static final long serialVersionUID = 70L;

	public SmallNumericArrayRef(String name, SmallNumericArray value, String signature) {
		super(name, value, signature, SmallNumericArray.class);
	}
}
