package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper for dynamic arrays that hold DBCHAR values. Underlying values held are Strings.
 */
public class DbcharArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	/** The number of bytes in each element. */
	private int elementLength;

	public DbcharArrayWrapper(int max, int initialCapacity, int elementCharLength){
		this(max, initialCapacity, elementCharLength, null);
	}

	public DbcharArrayWrapper(int max, int initialCapacity, int elementCharLength, Program prog){
		super(max, initialCapacity, prog);
		// The given length is doubled, for example elementCharLength 10 gives elementLength 20.
		// That doubled value is used for every store and load.
		this.elementLength = elementCharLength * 2;
	}
	
	public Class getElementClass() {
		return String.class;
	}

	public Object makeNewElement() {
		// The empty string is the default that fixSize fills in.
		return "";
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeDbcharInBuffer(program, buf, (String)item, elementLength);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return JavaWrapperUtil.loadDbcharFromBuffer(program, buf, elementLength);
	}

	public String[] toArray() {
		// The result is a new String[], separate from the internal list.
		return (String[]) elements.toArray(new String[elements.size()]);
	}
}
