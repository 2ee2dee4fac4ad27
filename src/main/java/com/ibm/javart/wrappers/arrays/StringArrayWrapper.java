package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the STRING
 * family.
 * </p>
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This subclass supports the specific operations of
 * the STRING array.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public class StringArrayWrapper extends DynamicArrayWrapper {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 70;

	/**
	 * Based on the column length in the PCB for varchar or text fields; only for AREA or FIELD_ARRAY records.
	 */
	private int maxStringLength;  

	/**
	 * Based on the column length in the PCB for varchar or text fields; only for AREA or FIELD_ARRAY records.
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param maxLength column
	 */
	public StringArrayWrapper(int max, int initialCapacity, int maxLength) {
		this(max, initialCapacity, maxLength, null);
	}

	/**
	 * maxStringLength stays 0 through this chain, and that 0 is what store and load then receive.
	 */
	public StringArrayWrapper(int max, int initialCapacity) {
		this(max, initialCapacity, null);
	}

	/**
	 * Based on the column length in the PCB for varchar or text fields; only for AREA or FIELD_ARRAY records.
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param maxLength column
	 * @param callingProgram
	 */
	public StringArrayWrapper(int max, int initialCapacity, int maxLength, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
		maxStringLength = maxLength;
	}

	/**
	 * Leaves maxStringLength at its default of 0.
	 */
	public StringArrayWrapper(int max, int initialCapacity, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
	}

	public Class getElementClass() {
		return String.class;
	}

	public Object makeNewElement() {
		return "";
	}

	public void storeItem(Object item, ByteStorage storage, Program program) {
		// Items must be Strings; maxStringLength is passed even when it is 0.
		JavaWrapperUtil.storeStringInBuffer(program, storage, (String) item, maxStringLength);
	}

	public Object loadItem(ByteStorage storage, int size, Program program) {
		// The element's size in bytes is forwarded to the loader together with
		// maxStringLength.
		return JavaWrapperUtil.loadStringFromBuffer(program, storage, size, this.maxStringLength);
	}
	

	/**
	 * Always true: elements of this array have no fixed width, unlike the other wrappers, which
	 * pass a fixed length or none.
	 */
	public boolean isElementVarLength() {
		return true;
	}

	public String[] toArray() {
		return (String[]) elements.toArray(new String[elements.size()]);
	}


}
