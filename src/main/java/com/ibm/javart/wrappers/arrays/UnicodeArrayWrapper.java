package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the UNICODE family.
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This subclass supports the specific operations of
 * the UNICODE array.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public class UnicodeArrayWrapper extends DynamicArrayWrapper {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 70;

	/**
	 * One width for the whole array: every store and load receives this same length.
	 */
	private int elementLength;

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param elementLength
	 */
	public UnicodeArrayWrapper(int max, int initialCapacity, int elementLength) {
		this(max, initialCapacity, elementLength, null);
	}

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param elementLength
	 * @param callingProgram
	 */
	public UnicodeArrayWrapper(int max, int initialCapacity, int elementLength, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
		this.elementLength = elementLength;
	}

	public Class getElementClass() {
		return String.class;
	}

	public Object makeNewElement() {
		// New elements start as the empty string rather than null.
		return "";
	}

	public void storeItem(Object item, ByteStorage storage, Program program) {
		// Items must be Strings; any other type throws ClassCastException here.
		JavaWrapperUtil.storeUnicodeInBuffer(program, storage, (String) item, elementLength);
	}

	public Object loadItem(ByteStorage storage, int itemLength, Program program) {
		// The itemLength argument is ignored; the width always comes from elementLength set at
		// construction.
		return JavaWrapperUtil.loadUnicodeFromBuffer(program, storage, elementLength);
	}

	public String[] toArray() {
		return (String[]) elements.toArray(new String[elements.size()]);
	}
}
