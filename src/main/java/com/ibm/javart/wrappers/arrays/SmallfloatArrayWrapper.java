package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the FLOAT(SF)
 * family.
 * </p>
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This subclass supports the specific operations of
 * the FLOAT(SF) array.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public class SmallfloatArrayWrapper extends DynamicArrayWrapper {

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
	public SmallfloatArrayWrapper(int max, int initialCapacity) {
		this(max, initialCapacity, null);
	}

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param callingProgram
	 */
	public SmallfloatArrayWrapper(int max, int initialCapacity, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
	}

	public Class getElementClass() {
		return Float.class;
	}

	public Object makeNewElement() {
		// Default is a boxed Float zero, matching getElementClass and the cast in storeItem.
		return new Float(0);
	}

	/**
	 * Converting a long to float rounds once the magnitude passes 2^24: 16777217 becomes 16777216.
	 */
	public Object makeNewElement(long initialValue) {
		return new Float(initialValue);
	}

	public void storeItem(Object item, ByteStorage storage, Program program) {
		// Items must be Float; a Double or Integer throws ClassCastException. No length or pattern
		// is passed.
		JavaWrapperUtil.storeSmallfloatInBuffer(program, storage, (Float) item);
	}

	public Object loadItem(ByteStorage storage, int itemLength, Program program) {
		// The itemLength argument is ignored.
		return new Float(JavaWrapperUtil.loadSmallfloatFromBuffer(program, storage));
	}

	public Float[] toArray() {
		return (Float[]) elements.toArray(new Float[elements.size()]);
	}
}
