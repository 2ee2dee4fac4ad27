/*
 * value() casts to UnicodeArray, and accepts() admits only null or a UnicodeArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.UnicodeArray;

/** A reference to a UnicodeArray. */
public class UnicodeArrayRef extends TypedReference<UnicodeArray> {

	private static final long serialVersionUID = 70L;

	public UnicodeArrayRef(String name, UnicodeArray value, String signature) {
		super(name, value, signature, UnicodeArray.class);
	}
}
