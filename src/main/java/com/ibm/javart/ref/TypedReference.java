package com.ibm.javart.ref;

/**
 * The base of the references to one kind of object, an array of one element type, a dictionary
 * or a record: value() gives the object with its type.
 */
public class TypedReference<T> extends Reference {

	private static final long serialVersionUID = 70L;

	private final Class<T> type;

	protected TypedReference(String name, T value, String signature, Class<T> type) {
		super(name, value, signature);
		this.type = type;
	}

	public T value() {
		return type.cast(value);
	}

	public void update(T obj) {
		bind(obj);
	}

	@Override
	public boolean accepts(Object obj) {
		return obj == null || type.isInstance(obj);
	}
}
