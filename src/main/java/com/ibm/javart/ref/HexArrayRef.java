/*
 * value() casts to HexArray, and accepts() admits null or a HexArray, through TypedReference's
 * class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.HexArray;

/** A reference to a HexArray. */
public class HexArrayRef extends TypedReference<HexArray> {

	private static final long serialVersionUID = 70L;

	public HexArrayRef(String name, HexArray value, String signature) {
		super(name, value, signature, HexArray.class);
	}
}
