/*
 * value() casts to ReferenceArray, and accepts() admits only null or a ReferenceArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.ReferenceArray;

/** A reference to a ReferenceArray. */
public class ReferenceArrayRef extends TypedReference<ReferenceArray> {

	private static final long serialVersionUID = 70L;

	public ReferenceArrayRef(String name, ReferenceArray value, String signature) {
		super(name, value, signature, ReferenceArray.class);
	}
}
