/*
 * Binds a name to a SecondIntervalArray; value() casts to it, and accepts() takes only null or a
 * SecondIntervalArray instance.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.SecondIntervalArray;

/** A reference to a SecondIntervalArray. */
public class SecondIntervalArrayRef extends TypedReference<SecondIntervalArray> {

	private static final long serialVersionUID = 70L;

	public SecondIntervalArrayRef(String name, SecondIntervalArray value, String signature) {
		super(name, value, signature, SecondIntervalArray.class);
	}
}
