/*
 * Keeps FLOAT values as Double objects and hands each one to JavaWrapperUtil to write or read its
 * byte form, wrapping each loaded value in a new Double.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper for dynamic arrays the hold FLOAT values. Underlying values held are Doubles.
 */
public class FloatArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	public FloatArrayWrapper(int max, int initialCapacity){
		this(max, initialCapacity, null);
	}

	public FloatArrayWrapper(int max, int initialCapacity, Program prog){
		super(max, initialCapacity, prog);	
	}

	public Class getElementClass() {
		return Double.class;
	}

	public Object makeNewElement() {
		return new Double(0);
	}

	/**
	 * Returns a new element with the specified value.
	 */
	public Object makeNewElement(long l) {
		// The long widens to a double, so values larger than 2^53 may round; for example, 2^53 + 1
		// becomes 2^53.
		return new Double(l);
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeFloatInBuffer(program, buf, (Double)item);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return new Double(JavaWrapperUtil.loadFloatFromBuffer(program, buf));
	}

	/**
	 * The sized target array makes the result a Double array of exactly the current count.
	 */
	public Double[] toArray() {
		return (Double[]) elements.toArray(new Double[elements.size()]);
	}
}
