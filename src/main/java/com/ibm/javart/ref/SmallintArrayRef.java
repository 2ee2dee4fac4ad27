/*
 * value() casts to SmallintArray, and accepts() admits only null or a SmallintArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.SmallintArray;

/** A reference to a SmallintArray. */
public class SmallintArrayRef extends TypedReference<SmallintArray> {

	private static final long serialVersionUID = 70L;

	public SmallintArrayRef(String name, SmallintArray value, String signature) {
		super(name, value, signature, SmallintArray.class);
	}
}
