package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the INT(SI)
 * family.
 * </p>
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This subclass supports the specific operations of
 * the INT(SI) array.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public class SmallintArrayWrapper extends DynamicArrayWrapper {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 70;

	public SmallintArrayWrapper(int max, int initialCapacity) {
		this(max, initialCapacity, null);
	}

	public SmallintArrayWrapper(int max, int initialCapacity, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
	}

	public Class getElementClass() {
		return Short.class;
	}

	public Object makeNewElement() {
		// The cast makes the default box to Short; a plain 0 would box to Integer and fail the
		// Short cast in storeItem.
		return (short) 0;
	}

	public Object makeNewElement(short initialValue) {
		// Autoboxes to Short, the only type storeItem accepts.
		return initialValue;
	}

	public void storeItem(Object item, ByteStorage storage, Program program) {
		// Items must be Short; an Integer throws ClassCastException.
		JavaWrapperUtil.storeSmallintInBuffer(program, storage, (Short) item);
	}

	public Object loadItem(ByteStorage storage, int itemLength, Program program) {
		// The itemLength argument is ignored.
		return JavaWrapperUtil.loadSmallintFromBuffer(program, storage);
	}

	public Short[] toArray() {
		return (Short[]) elements.toArray(new Short[elements.size()]);
	}
}
