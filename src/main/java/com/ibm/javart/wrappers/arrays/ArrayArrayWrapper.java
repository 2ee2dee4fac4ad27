/*
 * Holds nested dynamic arrays as its elements and serializes each one through that element's own
 * storeInBuffer and loadFromBuffer, while subclasses choose the concrete element type through
 * makeNewElement.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/**
 * Wrapper class for multi-dimensional dynamic arrays, whose elements are themselves DynamicArrayWrappers. Subclasses
 * supply the new elements.
 */
public abstract class ArrayArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	public ArrayArrayWrapper(int max, int initialCapacity){
		this(max, initialCapacity, null);
	}

	public ArrayArrayWrapper(int max, int initialCapacity, Program prog){
		super(max, initialCapacity, prog);
	}
	
	public Class getElementClass() {
		return DynamicArrayWrapper.class;
	}

	public void storeItem(Object item, ByteStorage buf, Program program)
			throws JavartException {
		// A one-byte null flag, 0 for null and 1 otherwise, is written only while this array is
		// not fixed size, so loadItem must read it under exactly the same condition or the buffer
		// falls out of step.
		if (isDynamic()) {
			buf.storeByte(item == null ? 0 : 1);
		}

		if (item != null) {
			((DynamicArrayWrapper) item).storeInBuffer(buf);
		}
	}

	public Object loadItem(ByteStorage buf, int size, Program program)
			throws JavartException {
		if (isDynamic() && buf.loadByte() == 0) {
			return null;
		} else {
			DynamicArrayWrapper wrap = (DynamicArrayWrapper) makeNewElement();
			// The new element reads its own count and max size from the buffer when it is dynamic,
			// replacing what makeNewElement gave it.
			wrap.loadFromBuffer(buf, null);
			return wrap;
		}
	}

	public DynamicArrayWrapper[] toArray() {
		return (DynamicArrayWrapper[]) elements.toArray(new DynamicArrayWrapper[elements.size()]);
	}

}
