/*
 * value() casts to Dictionary, and accepts() admits null or a Dictionary, through TypedReference's
 * class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.Dictionary;

/** A reference to a Dictionary. */
public class DictionaryRef extends TypedReference<Dictionary> {

	private static final long serialVersionUID = 70L;

	public DictionaryRef(String name, Dictionary value, String signature) {
		super(name, value, signature, Dictionary.class);
	}
}
