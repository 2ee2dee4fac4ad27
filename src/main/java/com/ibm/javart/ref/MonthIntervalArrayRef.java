/*
 * Binds a name to a MonthIntervalArray; value() casts to it, and accepts() takes only null or a
 * MonthIntervalArray.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.MonthIntervalArray;

/** A reference to a MonthIntervalArray. */
public class MonthIntervalArrayRef extends TypedReference<MonthIntervalArray> {

	private static final long serialVersionUID = 70L;

	public MonthIntervalArrayRef(String name, MonthIntervalArray value, String signature) {
		super(name, value, signature, MonthIntervalArray.class);
	}
}
