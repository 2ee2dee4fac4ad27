/*
 * value() casts to DbcharArray, and accepts() admits null or a DbcharArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.DbcharArray;

/** A reference to a DbcharArray. */
public class DbcharArrayRef extends TypedReference<DbcharArray> {

	private static final long serialVersionUID = 70L;

	public DbcharArrayRef(String name, DbcharArray value, String signature) {
		super(name, value, signature, DbcharArray.class);
	}
}
