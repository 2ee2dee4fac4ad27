/*
 * value() casts to ContainerArray, and accepts() admits only null or a ContainerArray, through
 * TypedReference's class token.
 */
package com.ibm.javart.ref;

import com.ibm.javart.arrays.ContainerArray;

/** A reference to a ContainerArray. */
public class ContainerArrayRef extends TypedReference<ContainerArray> {

	private static final long serialVersionUID = 70L;

	public ContainerArrayRef(String name, ContainerArray value, String signature) {
		super(name, value, signature, ContainerArray.class);
	}
}
