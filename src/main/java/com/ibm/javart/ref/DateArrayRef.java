/*
 * value() casts to DateArray, and accepts() admits null or a DateArray, through TypedReference's
 * class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.DateArray;

/** A reference to a DateArray. */
public class DateArrayRef extends TypedReference<DateArray> {

	private static final long serialVersionUID = 70L;

	public DateArrayRef(String name, DateArray value, String signature) {
		super(name, value, signature, DateArray.class);
	}
}
