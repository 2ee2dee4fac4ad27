/*
 * value() casts to TimeArray, and accepts() admits null or a TimeArray, through TypedReference's
 * class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.TimeArray;

/** A reference to a TimeArray. */
public class TimeArrayRef extends TypedReference<TimeArray> {

	private static final long serialVersionUID = 70L;

	public TimeArrayRef(String name, TimeArray value, String signature) {
		super(name, value, signature, TimeArray.class);
	}
}
