/*
 * Keeps INT values as Integer objects and hands each one to JavaWrapperUtil to write or read its
 * byte form.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper for dynamic arrays that hold INT values. Underlying values held are Integers.
 */
public class IntArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	public IntArrayWrapper(int max, int initialCapacity){		
		this(max, initialCapacity, null);
	}

	public IntArrayWrapper(int max, int initialCapacity, Program prog){		
		super(max, initialCapacity, prog);
	}
	
	public Class getElementClass() {
			return Integer.class;
	}

	/**
	 * Zero is the default for new slots, such as those fixSize adds to reach the max size.
	 */
	public Object makeNewElement() {
		return new Integer(0);
	}

	/**
	 * Returns a new element with the specified value.
	 */
	public Object makeNewElement(int i) {
		// Lets callers build a typed element with a chosen value; for example, makeNewElement(5)
		// gives an Integer 5, which validateObject accepts.
		return new Integer(i);
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeIntInBuffer(program, buf, (Integer)item);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return JavaWrapperUtil.loadIntFromBuffer(program, buf);
	}

	public Integer[] toArray() {
		return (Integer[]) elements.toArray(new Integer[elements.size()]);
	}
}
