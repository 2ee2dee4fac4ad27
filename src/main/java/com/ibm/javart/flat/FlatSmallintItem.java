package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlaySmallintItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * Implements a Cobol overlay for small integer values.
 * 
 */
public class FlatSmallintItem extends OverlaySmallintItem implements TemporaryValue {
	
	private static final long serialVersionUID = 70L;
	
	private byte[] buffer;
	
	private boolean sqlNullable;
	
	/**
	 * Temporary-value pool is pended to itself to form a linked list.
	 */
	
	FlatSmallintItem nextTemp;
	
	/**
	 * Initializes an item that will be used by FlatItemFactory. 
	 */
	FlatSmallintItem() {
	    
	    // The values passed here are placeholders; the pooled branch of get replaces them before
	    // use.
	    super("", null, -2, false, false, 0, 0, "i;");
	}
	
	/**
	 * Creates a FlatSmallintItem for a record.
	 * 
	 * @param buffer data structure where this overlay is used
	 * @param offset offset to the beginning of the overlay
	 * @param myName name of the FlatSmallintItem
	 * @param isLeaf flag to indicate whether the item is a leaf
	 * @param container reference to the item's container
	 * @param sqlNullable flag to indicate whether the item is nullable for SQL	 
     * 
     */
	private FlatSmallintItem(byte[] buffer, int offset, String myName, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
	    
		// The third argument is -1 for a nullable item and -2 otherwise.
		super(myName, container, sqlNullable ? -1 : -2, isLeaf,
				false, offset, offset, "i;");
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	
	/**
	 * Returns a FlatSmallintItem -- possibly cached or ready to be 
	 * cached, depending on the value of <code>forPool</code>. 
	 * @param myName name of the FlatSmallintItem
	 * @param container reference to the item's container
	 * @param isLeaf flag to indicate whether the item is a leaf
	 * @param offset offset to the beginning of the overlay
	 * @param buffer data structure where this overlay is used
	 * @param sqlNullable true if the item is nullable for SQL	 
	 * @param program Program object
	 * @param forPool if true, the FlatSmallintItem is cleared for caching in the TempObjectPool
	 * @return a FlatSmallintItem -- possibly cached or ready to cache, according to the
	 * <code>forPool</code> parameter
	 */
	public static FlatSmallintItem get(String myName, OverlayContainer container,
			boolean isLeaf, int offset, byte[] buffer, boolean sqlNullable, Program program, boolean forPool) {
		
		if (!forPool)
			return new FlatSmallintItem(buffer, offset, myName, isLeaf, container, sqlNullable);
		else {
			// A reused instance keeps its previous fields, so each one the constructor would set
			// is reset here.
			FlatSmallintItem smallInt = program._runUnit().getFlatItemFactory().nextSmallint();
			smallInt.buffer = buffer;
			smallInt.sqlNullable = sqlNullable;
			smallInt.offset = offset;
			smallInt.maxBufferOffset = offset;
			smallInt.name = myName;
			smallInt.isLeaf = isLeaf;
			smallInt.setContainer(container);
			return smallInt;
		}
	}
	
	@Override
	public FlatSmallintItem copy() {
		return new FlatSmallintItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
	}
	
	@Override
	public short getValue() {
		// The two bytes are read as a big-endian signed value; for example, FF FE gives -2.
		return (short) ((buffer[offset] & 0xff) << 8 |
			(buffer[offset+1] & 0xff));
	}

	@Override
	public void setValue(short newValue) {
		// The short is widened to int before shifting, but the cast keeps only the low 8 bits, so
		// >>> and >> store the same byte here.
		buffer[offset] = (byte) (newValue >>> 8);
		buffer[offset+1] = (byte) newValue;
	}

	@Override
	public void stopCaching(ByteStorage storage) {
	}
	
	/**
	 * Two zero bytes represent the value 0.
	 */
	public static void setEmpty(byte[] buffer, int offset) {
		buffer[offset] = 0x00;
		buffer[offset + 1] = 0x00;
	}
	
	/**
	 * Standalone comparison handler.
	 * Compares the values of
	 * two small-int fields.
	 *
	 * @param target byte array buffer containing the target smallint value
	 * @param targetPostion offset within target to the target smallint value's bytes
	 * @param operand byte array buffer containing the smallint operand value
	 * @param operandPosition offset within operand to the operand smallint value's bytes
	 * 
	 * @return 1 if the target smallint value > than the operand smallint value
	 * 		   0 if the target smallint value == the operand smallint value
	 * 		  -1 if the target smallint value < the operand smallint value
	 */
	public static int compare(byte[] target, int targetPostion, byte[] operand,
			int operandPosition) {
		
			// The cast to short makes the high bit the sign. Without it, FF FF would compare as
			// 65535 and come out greater than 00 01.
			short targetIntValue = (short) ((target[targetPostion] & 0xff) << 8 |
					(target[targetPostion + 1] & 0xff));
			
			short operandIntValue = (short) ((operand[operandPosition] & 0xff) << 8 |
					(operand[operandPosition + 1] & 0xff));
		
			if (targetIntValue > operandIntValue)
				return 1;
			else if (targetIntValue < operandIntValue)
				return -1;
			else 
				return 0;
		}
	
	@Override
	public int getNullStatus() {
	    // The indicator is a big-endian signed 16-bit value at offset-4 and offset-3, so a
	    // nullable item needs offset >= 4.
	    if (sqlNullable)
	        return ((short) ((buffer[offset - 4] & 0xff) << 8 | (buffer[offset - 3] & 0xff)));
	    else
	        return -2;
	}
	
	@Override
	public void setNullStatus(int status) {
	    if (sqlNullable) {
	        buffer[offset - 4] = (byte) (status >> 8);
	        buffer[offset - 3] = (byte) status;
	    }
	}

	protected boolean maxSerialize() {
		return false;
	}
}
