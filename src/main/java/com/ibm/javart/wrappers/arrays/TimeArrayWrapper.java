package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

import java.sql.Time;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the TIME
 * family.
 * </p>
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This subclass supports the specific operations of
 * the TIME array.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public class TimeArrayWrapper extends DynamicArrayWrapper {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 70;

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 */
	public TimeArrayWrapper(int max, int initialCapacity) {
		this(max, initialCapacity, null);
	}

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param callingProgram
	 */
	public TimeArrayWrapper(int max, int initialCapacity, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
	}

	public Class getElementClass() {
		return Time.class;
	}

	public Object makeNewElement() {
		// Defaults to the current clock time, so defaults created at different moments differ;
		// callers needing a fixed value must set it.
		return new Time(System.currentTimeMillis());
	}

	public void storeItem(Object item, ByteStorage storage, Program program) {
		// Items must be java.sql.Time; other types throw ClassCastException.
		JavaWrapperUtil.storeTimeInBuffer(program, storage, (Time) item);
	}

	public Object loadItem(ByteStorage storage, int itemLength, Program program) {
		// The itemLength argument is ignored and no pattern is passed.
		return JavaWrapperUtil.loadTimeFromBuffer(program, storage);
	}

	public Time[] toArray() {
		return (Time[]) elements.toArray(new Time[elements.size()]);
	}
}
