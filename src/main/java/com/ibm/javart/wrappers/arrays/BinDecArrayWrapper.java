/*
 * Stores BIN values that have decimal places as Float or Double objects, with the subclass's
 * element class deciding which. The byte width picked in the constructor and the decimal count are
 * passed to JavaWrapperUtil on every store and load.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

/**
 * Wrapper class for dynamic arrays that hold BIN values with decimal places.
 */
public abstract class BinDecArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;

	/** The number of bytes in each element. Allowed length is 2, 4, or 8 bytes. */
	private int elementLength;
	/** The number of decimals in each element. */
	private int elementDecimals;
	
	public BinDecArrayWrapper(int max, int initialCapacity, int totalDigits, int decimalDigits){		
		this(max, initialCapacity, totalDigits, decimalDigits, null);
	}

	public BinDecArrayWrapper(int max, int initialCapacity, int totalDigits, int decimalDigits, Program prog){		
		super(max, initialCapacity, prog);
		
		this.elementDecimals = decimalDigits;
	
		// Width follows the digit count: fewer than 5 digits use 2 bytes, 5 to 9 use 4, and
		// anything larger uses 8; for example, totalDigits 7 gives 4.
		if (totalDigits < 5) {
			elementLength = 2;
		} else if (totalDigits < 10) {
			elementLength = 4;
		} else {
			elementLength = 8;
		}
	}

	public Object makeNewElement() {
		if(getElementClass() == Float.class)
			return new Float(0);
		else
			return new Double(0);
	}

	/**
	 * The runtime type of the item, not the element class, picks which store overload runs.
	 */
	public void storeItem(Object item, ByteStorage buf, Program program) throws JavartException {
		if (item instanceof Float) {
			JavaWrapperUtil.storeBinDecInBuffer(program, buf, (Float) item, elementLength, elementDecimals);
		} else {
			JavaWrapperUtil.storeBinDecInBuffer(program, buf, (Double) item, elementLength, elementDecimals);
		}
	}

	public Object loadItem(ByteStorage buf, int size, Program program) {
		// Loading goes by the element class, so the loaded value has the type that validateObject
		// accepts.
		if(getElementClass() == Float.class){
			return new Float(JavaWrapperUtil.loadBinDecFromBuffer(program, buf, elementLength, elementDecimals));
		}
		else{
			return new Double(JavaWrapperUtil.loadBinDecFromBuffer(program, buf, elementLength, elementDecimals));
		}
	}
}
