/*
 * value() casts to CharArray, and accepts() admits null or a CharArray, through TypedReference's
 * class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.CharArray;

/** A reference to a CharArray. */
public class CharArrayRef extends TypedReference<CharArray> {

	private static final long serialVersionUID = 70L;

	public CharArrayRef(String name, CharArray value, String signature) {
		super(name, value, signature, CharArray.class);
	}
}
