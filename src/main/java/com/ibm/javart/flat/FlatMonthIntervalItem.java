/*
 * Presents a month interval stored in a shared byte array at a fixed offset, with a two-byte SQL
 * null indicator four bytes earlier when the item is nullable. get either re-points an item from
 * the run unit's FlatItemFactory ring, overwriting its position, name, signature, digit counts and
 * maximum, or builds a new one. copy always builds a fresh, unpooled instance.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayMonthIntervalItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatMonthIntervalItem extends OverlayMonthIntervalItem implements TemporaryValue {
	private static final long serialVersionUID = 70L;
	
	/**
	 * the byte storage that is the basis of this item
	 */
	private byte[] buffer;
	
	private boolean sqlNullable;
	
	FlatMonthIntervalItem nextTemp;
	
	FlatMonthIntervalItem(){
		// Pool placeholder with 0 year digits, 1 month digit and maximum 9, all replaced by get.
		super("", null, -2, 0, 1, 9L, false, false, 0, 0, "Q'M';", false);
	}

	private FlatMonthIntervalItem(byte[] buffer, int offset, 
		String name, String signature, int yearDigits, int monthDigits, long maxValue, boolean isLeaf, 
		OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, yearDigits, monthDigits, maxValue, isLeaf, false, offset, offset, signature, false);
		
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when useCache is set.
	 */
	public static FlatMonthIntervalItem get(String name, OverlayContainer container, 
		int yearDigits, int monthDigits, long maxValue, boolean isLeaf, int offset, String signature,
		byte[] buffer, boolean sqlNullable, Program program, boolean useCache){
		if(useCache) {
			// The item may still be held by an earlier caller, whose view changes with the
			// assignments below.
			FlatMonthIntervalItem item = program._runUnit().getFlatItemFactory().nextMonthInterval();
	
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.yearDigits = yearDigits;
			item.monthDigits = monthDigits;
			item.maxValue = maxValue;
			item.setContainer(container);
			
			return item;
		} 
			
		return new FlatMonthIntervalItem(buffer, offset, name, signature, yearDigits, monthDigits, maxValue, isLeaf, container, sqlNullable);
	}
	
	@Override
	public FlatMonthIntervalItem copy(){
		return new FlatMonthIntervalItem(buffer, offset, name, signature, yearDigits, monthDigits, maxValue, isLeaf, getContainer(), sqlNullable);
	}
	
	public void stopCaching(ByteStorage byteStorage) {
	}

	/**
	 * Writes a plus sign followed by length zero characters.
	 */
	public static void setEmpty(byte[] byteStorage, int offset, int length) {
		// Length counts digits only, so length + 1 bytes are written: length 3 gives a plus sign
		// and three zero characters.
		byteStorage[offset] = Constants.PLUS_BYTE;
		System.arraycopy(Constants.HUNDRED_ZERO_CHAR_BYTES, 0, byteStorage, offset + 1, length);
	}
	
	/**
	 * The null indicator is a signed short stored four bytes before the value.
	 */
	public int getNullStatus() {
		// Bytes FF FF read as -1. A non-nullable item returns -2 without touching the buffer, so
		// its offset need not leave room before it.
		if(sqlNullable)
			return (short) ((buffer[offset - 4] & 0xff) << 8) | buffer[offset - 3] & 0xff;
		return -2;
	}
	
	public void setNullStatus(int nullStatus) {
		// Only the low 16 bits are stored.
		if(sqlNullable) {
			buffer[offset - 4] = (byte) (nullStatus >> 8);
			buffer[offset - 3] = (byte) nullStatus;
		}
	}
	
	protected boolean maxSerialize() {
		return false;
	}
}
