/*
 * value() casts to TimestampArray, and accepts() admits only null or a TimestampArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.TimestampArray;

/** A reference to a TimestampArray. */
public class TimestampArrayRef extends TypedReference<TimestampArray> {

	private static final long serialVersionUID = 70L;

	public TimestampArrayRef(String name, TimestampArray value, String signature) {
		super(name, value, signature, TimestampArray.class);
	}
}
