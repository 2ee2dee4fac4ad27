package com.ibm.javart.ref;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;

/**
 * A field of type ANY and an entry of a dictionary: it holds any object. An item is held as a
 * copy, so later changes to the item do not show through; arrays and records are shared.
 */
public class AnyRef extends Reference {

	private static final long serialVersionUID = 70L;

	public AnyRef(String name) {
		this(name, null);
	}

	public AnyRef(String name, Object value) {
		super(name, value, "A;");
	}

	public Object value() {
		return value;
	}

	@Override
	public boolean accepts(Object obj) {
		return true;
	}

	public AnyRef update(Object other) throws JavartException {
		if (other instanceof Null) {
			return update((Null)other);
		}
		if (other instanceof Reference) {
			other = ((Reference)other).valueObject();
		}
		try {
			value = other instanceof Value ? ((Value)other).clone() : other;
		} catch (CloneNotSupportedException e) {
			value = other;
		}
		return this;
	}

	public AnyRef update(Null other) throws JavartException {
		value = null;
		return this;
	}
}
