package com.ibm.javart;

import java.io.Serializable;

/**
 * A record field of an external (Java) type. Generated code subclasses it per field; get()
 * gives the Java object that the field holds.
 */
public abstract class ExternalTypeFieldBase implements Storage, Serializable {

	private static final long serialVersionUID = 70L;

	protected String name;

	protected ExternalTypeFieldBase(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	/** Not Cloneable: a copy is refused with CloneNotSupportedException. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public abstract Object get();
}
