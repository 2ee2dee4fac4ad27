package com.ibm.javart;

import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;

/**
 * An array dictionary: a table held as arrays of equal length, one per column. A column is
 * reached by its array's name, without regard to case.
 */
public class ArrayDictionary implements Storage, Serializable {

	private static final long serialVersionUID = 70L;

	protected String name;
	private final DynamicArray[] columns;

	public ArrayDictionary(String name, DynamicArray[] columns) {
		this.name = name;
		this.columns = columns;
	}

	public String name() {
		return name;
	}

	/** Not Cloneable: a copy is refused with CloneNotSupportedException. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/** A reference to the column named key; a name that matches no column raises EGL0108E. */
	public AnyRef lookup(String key) throws JavartException {
		for (DynamicArray column : columns) {
			if (column.name().equalsIgnoreCase(key)) {
				return new AnyRef(column.name(), column);
			}
		}
		JavartUtil.throwRuntimeException("EGL0108E",
				JavartUtil.errorMessage(null, "EGL0108E", new Object[] { key, name }), null);
		return null;
	}
}
