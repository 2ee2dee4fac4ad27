package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This class provides runtime support for generated code that uses arrays whose element types are in the NUMC,
 * PACF, BIN, and DECIMAL families (i.e., any numeric type allowed in the ARRAY OF statement).
 * This class is subclassed to control the type of the Java object (Long or BigInteger,
 * BigDecimal, etc.) that the wrapper will have.
 * <p>
 * The allowable operations on array variables are defined in the generic
 * {@link com.ibm.javart.wrappers.ArrayWrapper ArrayWrapper} class. This abstract specialization supports the common 
 * operations of all numeric arrays. Concrete subclasses control the type of
 * the array elements.
 * </p>
 * 
 * @see com.ibm.javart.wrappers.BinArrayWrapper
 * @see com.ibm.javart.wrappers.PacfArrayWrapper
 * @see com.ibm.javart.wrappers.DecimalArrayWrapper
 * @see com.ibm.javart.wrappers.ArrayWrapper
 * 
 */
public abstract class  NumericArrayWrapper extends DynamicArrayWrapper {

	/**
	 * Fixed serialization identifier; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 70;

	private int elementLength;
	private int elementDecimals;
	/**
	 * Format code forwarded unchanged to every JavaWrapperUtil call; its values are interpreted
	 * there.
	 */
	private byte type;

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param elementLength
	 * @param elementDecimals
	 * @param type
	 */
	public NumericArrayWrapper(int max, int initialCapacity, int elementLength, int elementDecimals, byte type) {
		this(max, initialCapacity, elementLength, elementDecimals, type, null);
	}

	/**
	 * Construct an array wrapper object whose elements match the last element of the multi-dimensional array
	 * 
	 * @param max
	 * @param initialCapacity
	 * @param elementLength
	 * @param elementDecimals
	 * @param type
	 * @param callingProgram
	 */
	public NumericArrayWrapper(int max, int initialCapacity, int elementLength, int elementDecimals, byte type,
			Program callingProgram) {
		super(max, initialCapacity, callingProgram);
		this.elementLength = elementLength;
		this.elementDecimals = elementDecimals;
		this.type = type;
	}

	/**
	 * Leaves elementLength, elementDecimals and type at 0, so store and load always take their
	 * non-decimal branches.
	 */
	public NumericArrayWrapper(int max, int initialCapacity, Program callingProgram) {
		super(max, initialCapacity, callingProgram);
	}

	/**
	 * Builds a zero of the class the concrete subclass reports, so defaults match what loadItem
	 * returns; an unlisted class falls back to BigDecimal zero.
	 */
	public Object makeNewElement() {
		Class elementClass = getElementClass();
		if (elementClass == BigDecimal.class) {
			return BigDecimal.valueOf(0);
		}
		if (elementClass == BigInteger.class) {
			return BigInteger.valueOf(0);
		}

		if (elementClass == Short.class) {
			return (short) 0;
		}
		if (elementClass == Integer.class) {
			return 0;
		}
		if (elementClass == Long.class) {
			return 0L;
		}
		
		if (elementClass == Float.class) {
			return new Float(0);
		}
		if (elementClass == Double.class) {
			return new Double(0);
		}
		
		// else nothing matched..
		return BigDecimal.valueOf(0);		
	}

	/**
	 * A non-zero decimal count takes precedence over the item's type. Otherwise BigInteger and
	 * Long have their own paths, and anything else, such as Short or Integer, takes the small
	 * path.
	 */
	public void storeItem(Object item, ByteStorage storage, Program program) throws JavartException {
		if (this.elementDecimals != 0) {
			JavaWrapperUtil.storeNumericDecInBuffer(
					program,
					storage,
					item,
					this.elementLength,
					this.elementDecimals,
					this.type);
		} else if (item instanceof BigInteger) {
			JavaWrapperUtil.storeBigNumericInBuffer(
					program,
					storage,
					(BigInteger) item,
					this.elementLength,
					this.type);
		} else if (item instanceof Long) {
			JavaWrapperUtil.storeNumericInBuffer(
					program,
					storage,
					((Long) item),
					this.elementLength,
					this.type);
		} else {
			JavaWrapperUtil.storeSmallNumericInBuffer(program, storage, item, this.elementLength, this.type);
		}
	}

	public Object loadItem(ByteStorage storage, int itemLength, Program program) throws JavartException {
		if (this.elementDecimals != 0) {
			BigDecimal bd = JavaWrapperUtil.loadNumericDecFromBuffer(
					program,
					storage,
					this.elementLength,
					this.elementDecimals,
					this.type);
			// Float and Double elements are rebuilt from the decimal value, so digits beyond their
			// precision are lost.
			if (getElementClass() == Float.class) {
				return new Float(bd.floatValue());
			}
			if (getElementClass() == Double.class) {
				return new Double(bd.doubleValue());
			} 
			return bd;
		}
		if (getElementClass() == BigInteger.class) {
			return JavaWrapperUtil.loadBigNumericFromBuffer(
					program,
					storage,
					this.elementLength,
					this.type);
		}
		if (getElementClass() == Long.class) {
			return new Long(JavaWrapperUtil.loadNumericFromBuffer(
					program,
					storage,
					this.elementLength,
					this.type));
		}
		
		// Reached only when decimals are 0 and the element class is neither BigInteger nor Long.
		int i = JavaWrapperUtil.loadSmallNumericFromBuffer(program, storage, this.elementLength, this.type);
		// The cast keeps only the low 16 bits: a loaded 70000 becomes 4464.
		if (getElementClass() == Short.class) {
			return new Short((short)i); 
		}
		// finally (hopefully) it's an integer		
		return new Integer(i);
	}
}
