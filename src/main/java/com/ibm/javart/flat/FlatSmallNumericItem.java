package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlaySmallNumericItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

/**
 * Implements a Cobol overlay for small integer values and numeric value types.
 * 
 */
public class FlatSmallNumericItem extends OverlaySmallNumericItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;
	
	private boolean sqlNullable;

	/**
	 * Temporary-value pool is pended to itself to form a linked list.
	 */
	FlatSmallNumericItem nextTemp;
	
	/**
	 * Initializes an item that will be used by FlatItemFactory. 
	 */
	FlatSmallNumericItem() {
	    
	    // The values passed here are placeholders; the pooled branch of get overwrites name,
	    // offset, length, type and the rest before the item is handed out.
	    super("", null, -2, 1, NumericUtil.NUM, false, false, 0, 0, "N1;", false);
	}

	/**
	 * Creates a FlatSmallNumericItem for a record.
	 *
	 * @param buffer          data structure where this overlay is used
	 * @param offset          offset to the beginning of the overlay
	 * @param myName          name of the FlatSmallNumericItem
	 * @param signature       signature of the FlatSmallNumericItem
	 * @param length          number of digits
	 * @param type            explicit type, as specified in Constants.java
	 * @param isLeaf          flag to indicate whether the item is a leaf
	 * @param container       reference to the item's container
	 * @param sqlNullable     flag to indicate if the item can be NULL 
	 * 
	 */
	private FlatSmallNumericItem(byte[] buffer, int offset, String myName, String signature,
			int length, byte type, boolean isLeaf, OverlayContainer container, boolean sqlNullable) {

	        
		// The third argument is -1 for a nullable item and -2 otherwise; -2 is also what
		// getNullStatus reports when the item is not nullable.
		super(myName, container, sqlNullable ? -1 : -2,
			length, type, isLeaf, false, offset, offset, signature, false);
		
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns a FlatSmallNumericItem -- possibly cached or ready to be cached,
	 * depending on the value of <code>forPool</code>.
	 *
	 * @param myName          name of the FlatSmallNumericItem
	 * @param container       reference to the item's container
	 * @param length          number of digits
	 * @param type            explicit type, as specified in Constants.java
	 * @param isLeaf          flag to indicate whether the item is a leaf
	 * @param offset          offset to the beginning of the overlay	 
	 * @param signature       signature of the FlatSmallNumericItem
	 * @param buffer          data structure where this overlay is used
	 * @param sqlNullable     true if the item is nullable for SQL	 
	 * @param program         program object
	 * @param forPool         if true, the FlatSmallNumericItem is cleared
	 *                        for caching in the TempObjectPool
	 * @return a FlatSmallNumericItem -- possibly cached or ready to cache,
	 *         according to the <code>forPool</code> parameter
	 */
	public static FlatSmallNumericItem get(String myName, OverlayContainer container, int length,
			byte type, boolean isLeaf, int offset, String signature, byte[] buffer, boolean sqlNullable,
			Program program, boolean forPool) {

		if (!forPool) {
			return new FlatSmallNumericItem(buffer, offset, myName, signature, length, type,
					isLeaf, container, sqlNullable);
		} else {
			// A pooled instance may still hold the fields of its previous use, so every field the
			// constructor would set is overwritten here.
			FlatSmallNumericItem smallNum = program._runUnit().getFlatItemFactory().nextSmallNumeric();
			smallNum.buffer = buffer;
			smallNum.sqlNullable = sqlNullable;
			smallNum.offset = offset;
			smallNum.maxBufferOffset = offset;
			smallNum.name = myName;
			smallNum.signature = signature;
			smallNum.isLeaf = isLeaf;
			smallNum.length = length;
			smallNum.type = type;
			smallNum.setContainer(container);
			// lengthInBytes depends on both digit count and type, so it must be recomputed after
			// length and type are replaced.
			smallNum.lengthInBytes = NumericUtil.getLengthInBytes(length, type);
			return smallNum;
		}
	}

	@Override
	public FlatSmallNumericItem copy() {
		// The copy shares the same buffer array, so writes through either object change the same
		// bytes.
		return new FlatSmallNumericItem(buffer, offset, name, signature, length, type, isLeaf, getContainer(), sqlNullable);
	}

	@Override
	public int getValue(Program program) throws JavartException {

		// Types 6 and 7 are decoded with the NUM/NUMC sign masks; every other type is read as
		// packed decimal.
		switch (type) {
		case NumericUtil.NUM:
		case NumericUtil.NUMC:
			return NumericUtil.numToInt(buffer, offset, length, NumericUtil.LOCAL_POSITIVE_NUM_MASK, NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
					NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, Platform.IS_ASCII, this, program); 
		default:
			return NumericUtil.decimalToInt(buffer, offset, length, this, program);
		}
	}

	@Override
	public void setValue(int newValue) {

		// Types 6 and 7 differ only in the positive sign mask. Type 9 writes sign nibble 0xf, and
		// all other decimal types write 0xc.
		switch (type) {
		case NumericUtil.NUM:
			NumericUtil.toNum(newValue, buffer, offset, length, NumericUtil.LOCAL_POSITIVE_NUM_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
			break;
		case NumericUtil.NUMC:
			NumericUtil.toNum(newValue, buffer, offset, length,
					NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, 
					NumericUtil.LOCAL_ZERO_DIFF);
			break;
		case NumericUtil.PACF:
			NumericUtil.toDecimal(newValue, buffer, offset, length, lengthInBytes, (byte) 0xf);
			break;
		default:
			NumericUtil.toDecimal(newValue, buffer, offset, length, lengthInBytes, (byte) 0xc);
		}
	}

	@Override
	public void stopCaching(ByteStorage storage) {
	}
	
	/**
	 * Clears the bytes associated with the overlay to represent an empty value.
	 * 
	 * @param buffer  data element to which the new item refers.
	 * @param offset  beginning offset of data element within buffer.
	 * @param length  number of digits of the field
	 * @param type    item type as defined in NumericUtil
	 */
	public static void setEmpty(byte[] buffer, int offset, int length, byte type) {
		switch (type) {
		case NumericUtil.NUM:
			FlatNumericItem.setNumEmpty(buffer, offset, length);
			break;
		case NumericUtil.NUMC:
			FlatNumericItem.setNumcEmpty(buffer, offset, length);
			break;
		case NumericUtil.PACF:
			FlatNumericItem.setPacfEmpty(buffer, offset, length);
			break;
		default:
			FlatNumericItem.setDecimalEmpty(buffer, offset, length);
		}
	}
	
	@Override
	public int getNullStatus() {
	    // The null indicator is a big-endian signed 16-bit value in the two bytes at offset-4 and
	    // offset-3, so a nullable item needs offset >= 4. For example, bytes FF FF read as -1.
	    if (sqlNullable)
	        return ((short) ((buffer[offset - 4] & 0xff) << 8 | (buffer[offset - 3] & 0xff)));
	    else
	        return -2;
	}
	
	@Override
	public void setNullStatus(int status) {
	    if (sqlNullable) {
	        // Only the low 16 bits of status are stored; higher bits are dropped.
	        buffer[offset - 4] = (byte) (status >> 8);
	        buffer[offset - 3] = (byte) status;
	    }
	}
	
	@Override
	public void setValue(byte[] sqlValue, int index, Program program) {
	    // The raw bytes are copied unchanged, so sqlValue must hold at least index + lengthInBytes
	    // bytes. A -1 indicator is then reset to 0 so the fetched value no longer reads as null,
	    // while any other indicator is kept.
	    System.arraycopy(sqlValue, index, buffer, offset, this.lengthInBytes);
	    
	    if (getNullStatus() == -1)
	        setNullStatus(0);
	    
	}	
	
    protected boolean maxSerialize() {
        return false;
    }
}
