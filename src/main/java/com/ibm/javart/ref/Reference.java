package com.ibm.javart.ref;

import com.ibm.javart.Container;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;

import java.io.Serializable;

/**
 * A field that refers to an object (an array, a dictionary, a record) instead of holding a value:
 * an assignment to it shares the object. The value is null until something is bound to it.
 */
public abstract class Reference implements Storage, Serializable, Cloneable {

	private static final long serialVersionUID = 70L;

	protected String name;
	protected String signature;
	protected Object value;

	protected Reference(String name, Object value, String signature) {
		this.name = name;
		this.value = value;
		this.signature = signature;
	}

	public String name() {
		return name;
	}

	public String signature() {
		return signature;
	}

	/** The object referred to, or null. */
	public Object valueObject() {
		return value;
	}

	/** Whether obj may be bound to this reference. */
	public abstract boolean accepts(Object obj);

	/** Binds the reference to obj; Assign checks accepts(obj) first. */
	public void bind(Object obj) {
		value = obj;
	}

	/** A copy that refers to a copy of the object, as a cloned record needs. */
	public Object clone() throws CloneNotSupportedException {
		Reference cloned = (Reference)super.clone();
		if (value instanceof DynamicArray) {
			cloned.value = ((DynamicArray)value).clone();
		} else if (value instanceof Container) {
			cloned.value = ((Container)value).clone();
		} else if (value instanceof Value) {
			cloned.value = ((Value)value).clone();
		}
		return cloned;
	}
}
