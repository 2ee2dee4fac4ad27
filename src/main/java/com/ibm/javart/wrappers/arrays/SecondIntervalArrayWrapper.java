package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the INTERVAL(SS)
 * family.
 * </p>
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This subclass supports the specific operations of
 * the INTERVAL array.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public class SecondIntervalArrayWrapper extends DynamicArrayWrapper {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 70;

	/**
	 * The interval's type pattern
	 */
	private String pattern;

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param pattern the interval's type pattern
	 */
	public SecondIntervalArrayWrapper(int max, int initialCapacity, String pattern) {
		// Chains to the four-argument constructor with no calling program.
		this(max, initialCapacity, pattern, null);
	}

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param pattern the interval's type pattern
	 * @param callingProgram
	 */
	public SecondIntervalArrayWrapper(int max, int initialCapacity, String pattern, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
		this.pattern = pattern;
	}

	public Class getElementClass() {
		return String.class;
	}

	public Object makeNewElement() {
		// New elements start as the empty string rather than null.
		return "";
	}

	public void storeItem(Object item, ByteStorage storage, Program program) throws JavartException {
		// Items must be Strings or a ClassCastException is thrown; the pattern from construction
		// accompanies every element.
		JavaWrapperUtil.storeSecondIntervalInBuffer(program, storage, (String) item, this.pattern);
	}

	public Object loadItem(ByteStorage storage, int itemLength, Program program) throws JavartException {
		// The itemLength argument is ignored; the loader receives only the pattern, as the store
		// does.
		return JavaWrapperUtil.loadSecondIntervalFromBuffer(program, storage, this.pattern);
	}

	public String[] toArray() {
		return (String[]) elements.toArray(new String[elements.size()]);
	}
}
