/*
 * Keeps BIGINT values as Long objects and hands each one to JavaWrapperUtil, which writes or reads
 * its byte form when the array is stored or loaded.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper for dynamic arrays that hold BIGINT values. Underlying values held are Longs.
 */
public class BigintArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	public BigintArrayWrapper(int max, int initialCapacity){
		this(max, initialCapacity, null);
	}

	public BigintArrayWrapper(int max, int initialCapacity, Program prog){
		super(max, initialCapacity, prog);
	}

	public Class getElementClass() {
		return Long.class;
	}

	/**
	 * Supplies the zero value used when new slots are needed, for example when fixSize pads the
	 * array up to its max size.
	 */
	public Object makeNewElement() {
		return new Long(0);
	}

	/**
	 * Returns a new element with the specified value.
	 */
	public Object makeNewElement(long l) {
		return new Long(l);
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeBigintInBuffer(program, buf, (Long)item);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return JavaWrapperUtil.loadBigintFromBuffer(program, buf);
	}

	/**
	 * The target array is sized to the current count, so an empty wrapper gives a Long array of
	 * length zero.
	 */
	public Long[] toArray() {
		return (Long[]) elements.toArray(new Long[elements.size()]);
	}
}
