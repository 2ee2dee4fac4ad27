/*
 * value() casts to ArrayDictionary, and accepts() admits only null or an ArrayDictionary, through
 * the class passed to TypedReference.
 */
package com.ibm.javart.ref;

import com.ibm.javart.ArrayDictionary;

/** A reference to an ArrayDictionary. */
public class ArrayDictionaryRef extends TypedReference<ArrayDictionary> {

	private static final long serialVersionUID = 70L;

	public ArrayDictionaryRef(String name, ArrayDictionary value, String signature) {
		// The class token is what value() and accepts() check against.
		super(name, value, signature, ArrayDictionary.class);
	}
}
