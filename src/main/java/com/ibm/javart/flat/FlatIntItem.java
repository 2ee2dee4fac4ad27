/*
 * Presents four bytes of a shared byte array as an int item, with a two-byte SQL null indicator
 * kept four bytes earlier when the item is nullable. get either re-points an item from the run
 * unit's FlatItemFactory ring or builds a new one. A pooled item is handed out again, and
 * rewritten, by the fifth later cached get, so anything kept longer should go through copy, which
 * always builds a fresh instance.
 */
package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayIntItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

public class FlatIntItem extends OverlayIntItem implements TemporaryValue {
	private static final long serialVersionUID = 70L;
	
	/**
	 * the byte storage that is the basis of this item
	 */
	private byte[] buffer;
	
	private boolean sqlNullable;
	
	FlatIntItem nextTemp;
	
	FlatIntItem(){
		super("", null, -2, false, false, 0, 0, "I;");
	}

	private FlatIntItem(byte[] buffer, int offset, String name, boolean isLeaf, OverlayContainer container, boolean sqlNullable) {
		// Nullable items pass -1 to the superclass and others -2, which is the value getNullStatus
		// reports when the item is not nullable.
		super(name, container, sqlNullable ? -1 : -2, isLeaf, false, offset, offset, "I;");
		
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when useCache is set.
	 */
	public static FlatIntItem get(String name, OverlayContainer container, boolean isLeaf, int offset, byte[] buffer,
		boolean sqlNullable, Program program, boolean useCache){
		if(useCache) {
			FlatIntItem item = program._runUnit().getFlatItemFactory().nextInt();
	
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.isLeaf = isLeaf;
			item.setContainer(container);
			
			return item;
		}
		
		return new FlatIntItem(buffer, offset, name, isLeaf, container, sqlNullable);	
	}
	
	@Override
	public FlatIntItem copy(){
		return new FlatIntItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
	}
	

	/**
	 * Reads the big-endian int stored at the item's offset.
	 */
	public int getValue(){
		// The 0xff masks stop sign extension: bytes 00 00 01 02 read as 258, and 80 00 00 00 as
		// Integer.MIN_VALUE.
		return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8
				| buffer[offset + 3] & 0xff;
	}
	
	/**
	 * Writes the value big-endian at the item's offset.
	 */
	public void setValue(int value){
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) value;
	}
	
	public void stopCaching(ByteStorage byteStorage) {
	}

	public static void setEmpty(byte[] byteStorage, int offset) {
		byteStorage[offset] = 0;
		byteStorage[offset + 1] = 0;
		byteStorage[offset + 2] = 0;
		byteStorage[offset + 3] = 0;
	}
	
	public static int compare(byte[] byteStorage1, int offset1, byte[] byteStorage2, int offset2){
		int value1 = (byteStorage1[offset1] & 0xff) << 24 | (byteStorage1[offset1 + 1] & 0xff) << 16
				| (byteStorage1[offset1 + 2] & 0xff) << 8 | byteStorage1[offset1 + 3] & 0xff;
		int value2 = (byteStorage2[offset2] & 0xff) << 24 | (byteStorage2[offset2 + 1] & 0xff) << 16
				| (byteStorage2[offset2 + 2] & 0xff) << 8 | byteStorage2[offset2 + 3] & 0xff;
		
		// Signed comparison: 00 00 00 05 against FF FF FF FF returns 1, since the second value
		// reads as -1.
		return value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
	}
	
	/**
	 * The null indicator is a signed short stored four bytes before the value.
	 */
	public int getNullStatus() {
		// The cast covers only the shifted high byte, whose sign carries through the OR: FF FE
		// gives -2, and 00 01 gives 1.
		if(sqlNullable)
			return (short) ((buffer[offset - 4] & 0xff) << 8) | buffer[offset - 3] & 0xff;
		return -2;
	}
	
	public void setNullStatus(int nullStatus) {
		if(sqlNullable) {
			// Keeps only the low 16 bits, so -1 is stored as FF FF.
			buffer[offset - 4] = (byte) (nullStatus >> 8);
			buffer[offset - 3] = (byte) nullStatus;
		}
	}
	
	protected boolean maxSerialize() {
		return false;
	}
}
