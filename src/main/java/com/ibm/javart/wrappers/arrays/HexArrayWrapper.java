package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper for dynamic arrays that hold HEX values. <br>
 * <br>
 * The underlying elements held in the array are byte arrays (byte[]).
 */
public class HexArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	/** The number of bytes in each element. */
	private int elementLength;

	public HexArrayWrapper(int max, int initialCapacity, int elementDigits){		
		this(max, initialCapacity, elementDigits, null);
	}

	public HexArrayWrapper(int max, int initialCapacity, int elementDigits, Program prog){		
		super(max, initialCapacity, prog);
		
		// The given length is halved, for example elementDigits 8 gives elementLength 4. An
		// odd value rounds down, so 7 also gives 3.
		this.elementLength = elementDigits >> 1;
	}
	
	public Class getElementClass() {
		return byte[].class;
	}

	public Object makeNewElement() {
		// Defaults are zero-filled arrays of elementLength bytes.
		return new byte[elementLength];
	}

	public void storeItem(Object item, ByteStorage buf, Program program) {
		JavaWrapperUtil.storeHexInBuffer(program, buf, (byte[]) item, elementLength);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		return JavaWrapperUtil.loadHexFromBuffer(program, buf, elementLength);
	}

	public byte[][] toArray() {
		// The outer array is new, but each byte[] is the same object held in the list, so writing
		// into one changes the element.
		return (byte[][]) elements.toArray(new byte[elements.size()][]);
	}
}
