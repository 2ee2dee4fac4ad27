package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

import java.sql.Timestamp;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the TIMESTAMP
 * family.
 * </p>
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This subclass supports the specific operations of
 * the TIMESTAMP array.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public class TimestampArrayWrapper extends DynamicArrayWrapper {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 70;

	/**
	 * The timestamp's type pattern
	 */
	private String pattern;

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param pattern the timestamp's type pattern
	 */
	public TimestampArrayWrapper(int max, int initialCapacity, String pattern) {
		this(max, initialCapacity, pattern, null);
	}

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param pattern the timestamp's type pattern
	 * @param callingProgram
	 */
	public TimestampArrayWrapper(int max, int initialCapacity, String pattern, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
		this.pattern = pattern;
	}

	public Class getElementClass() {
		return Timestamp.class;
	}

	public Object makeNewElement() {
		// Defaults to the current clock time, so defaults created at different moments differ;
		// callers needing a fixed value must set it.
		return new Timestamp(System.currentTimeMillis());
	}

	public void storeItem(Object item, ByteStorage storage, Program program) {
		// Items must be Timestamp; the pattern from construction accompanies every element. Unlike
		// loadItem, this declares no JavartException.
		JavaWrapperUtil.storeTimestampInBuffer(program, storage, (Timestamp) item, this.pattern);
	}

	public Object loadItem(ByteStorage storage, int itemLength, Program program) throws JavartException {
		// The itemLength argument is ignored; only the pattern given at construction is passed to
		// the loader.
		return JavaWrapperUtil.loadTimestampFromBuffer(program, storage, this.pattern);
	}

	public Timestamp[] toArray() {
		return (Timestamp[]) elements.toArray(new Timestamp[elements.size()]);
	}
}
