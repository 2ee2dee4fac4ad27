/*
 * value() casts to StringArray, and accepts() admits null or a StringArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.StringArray;

/** A reference to a StringArray. */
public class StringArrayRef extends TypedReference<StringArray> {

	private static final long serialVersionUID = 70L;

	public StringArrayRef(String name, StringArray value, String signature) {
		super(name, value, signature, StringArray.class);
	}

	/**
	 * Starts unbound: the value stays null until bind or update sets it.
	 */
	public StringArrayRef(String name, String signature) {
		this(name, null, signature);
	}
}
