/*
 * Keeps BOOLEAN values as Boolean objects and hands each one to JavaWrapperUtil to write or read
 * its byte form.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper for dynamic arrays that hold BOOLEAN values. Underlying values held are Booleans.
 */
public class BooleanArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	public BooleanArrayWrapper(int max, int initialCapacity){
		this(max, initialCapacity, null);
	}

	public BooleanArrayWrapper(int max, int initialCapacity, Program prog){
		super(max, initialCapacity, prog);
	}
	
	public Class getElementClass() {
		return Boolean.class;
	}

	/**
	 * The shared Boolean.FALSE constant is the default, so padding from fixSize puts the same
	 * object in every new slot, which works because a Boolean value cannot change.
	 */
	public Object makeNewElement() {
		return Boolean.FALSE;
	}

	/**
	 * Returns a new element with the specified value.
	 */
	public Object makeNewElement(boolean b) {
		// Unlike the no-argument form, this builds a fresh Boolean on each call.
		return new Boolean(b);
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeBooleanInBuffer(program, buf, (Boolean)item);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return JavaWrapperUtil.loadBooleanFromBuffer(program, buf);
	}

	public Boolean[] toArray() {
		return (Boolean[]) elements.toArray(new Boolean[elements.size()]);
	}
}
