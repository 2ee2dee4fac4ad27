/*
 * Keeps CHAR values as Strings, with a character length fixed at construction and passed to
 * JavaWrapperUtil on every store and load.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper for dynamic arrays that hold CHAR values. Underlying values held are Strings.
 */
public class CharArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	/** The number of characters for each element. */
	private int elementLength;
	
	public CharArrayWrapper(int max, int initialCapacity, int elementLength){
		this(max, initialCapacity, elementLength, null);
	}

	public CharArrayWrapper(int max, int initialCapacity, int elementLength, Program prog){
		super(max, initialCapacity, prog);
		// Set only here, and both storeItem and loadItem read it, so a buffer should be loaded by
		// an array built with the same length it was stored with.
		this.elementLength = elementLength;
	}
	
	public Class getElementClass() {
		return String.class;
	}

	/**
	 * The empty string is the default for new slots, such as those fixSize adds.
	 */
	public Object makeNewElement() {		
		return "";
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeCharInBuffer(program, buf, (String)item, elementLength);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return JavaWrapperUtil.loadCharFromBuffer(program, buf, elementLength);
	}

	public String[] toArray() {
		return (String[]) elements.toArray(new String[elements.size()]);
	}
}
