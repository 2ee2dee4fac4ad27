/*
 * value() casts to MbcharArray, and accepts() admits null or a MbcharArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.MbcharArray;

/** A reference to a MbcharArray. */
public class MbcharArrayRef extends TypedReference<MbcharArray> {

	private static final long serialVersionUID = 70L;

	public MbcharArrayRef(String name, MbcharArray value, String signature) {
		super(name, value, signature, MbcharArray.class);
	}
}
