/*
 * Binds a name to a SmallfloatArray; value() casts to it, and accepts() takes only null or a
 * SmallfloatArray.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.SmallfloatArray;

/** A reference to a SmallfloatArray. */
public class SmallfloatArrayRef extends TypedReference<SmallfloatArray> {

	private static final long serialVersionUID = 70L;

	public SmallfloatArrayRef(String name, SmallfloatArray value, String signature) {
		super(name, value, signature, SmallfloatArray.class);
	}
}
