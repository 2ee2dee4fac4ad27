package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.DebugSupport;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayMbcharItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.io.UnsupportedEncodingException;

/**
 * A fixed-length multibyte character item stored in a shared byte array. Its encoding is kept on
 * the container, keyed by the item name.
 */
public class FlatMbcharItem extends OverlayMbcharItem implements TemporaryValue {
	private static final long serialVersionUID = 70L;
	
	/**
	 * the byte storage that is the basis of this item
	 */
	private byte[] buffer;
	
	private boolean sqlNullable;
	
	FlatMbcharItem nextTemp;
	
	FlatMbcharItem(){
		super("", null, -2, 1, true, false, false, 0, 0, "M1;", false);
	}

	private FlatMbcharItem(byte[] buffer, int offset, int length, String name, String signature, boolean isLeaf, OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, length, true, isLeaf, false, offset, offset, signature, false);
		
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when useCache is set.
	 */
	public static FlatMbcharItem get(String name, OverlayContainer parent, int length, boolean isLeaf, int offset, String signature,
		byte[] buffer, boolean sqlNullable, Program program, boolean useCache){
		if(useCache) {
			// Every field is reassigned because the pooled item carries the previous caller's
			// values.
			FlatMbcharItem item = program._runUnit().getFlatItemFactory().nextMbchar();
	
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.length = length;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.setContainer(parent);
			
			return item;
		} 
		
		return new FlatMbcharItem(buffer, offset, length, name, signature, isLeaf, parent, sqlNullable);
	}
	
	@Override
	public FlatMbcharItem copy(){
		return new FlatMbcharItem(buffer, offset, length, name, signature, isLeaf, getContainer(), sqlNullable);
	}
	
	public byte[] getValue()  {
		byte[] result = new byte[length];
		// Returns a copy, so changes made by the caller do not reach the shared buffer.
		System.arraycopy(buffer, offset, result, 0, length);
		return result;
	}
	
	public String getValueAsString() {
		try{
			// An unsupported encoding yields an empty string instead of an exception.
			return new String(buffer, offset, length, getEncoding());
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Copies the data into this item, padding with blanks when shorter and truncating when longer.
	 * @param buffer source bytes
	 * @param offset start of the data in the source
	 * @param length length to copy
	 * @param errorLoc location for error messages 
	 */
	protected void set(byte[] buffer, int offset, int length, String errorLoc, Program program) {
		
		if(length == this.length)
			System.arraycopy(buffer, offset, this.buffer, this.offset, length);
			
		else if (length <= this.length) {
			System.arraycopy(buffer, offset, this.buffer, this.offset, length);
			int padLen = this.length - length;
			// Reuses the offset parameter as the write position in this buffer. The source offset
			// is no longer needed after the copy above.
			offset = this.offset + length;
			byte[] blanks = Constants.HUNDRED_BLANK_BYTES;
			// Blanks are copied in 100-byte chunks from the constant array. For example, a length
			// of 250 with 20 input bytes leaves 230 to pad: two chunks of 100, then 30.
			while (padLen > 100) {
				System.arraycopy(blanks, 0, this.buffer, offset, 100);
				offset += 100;
				padLen -= 100;
			}
			System.arraycopy(blanks, 0, this.buffer, offset, padLen);
		}
		else
			truncate(buffer, offset, this.buffer, this.offset, Platform.IS_ASCII, program);
	}
	
	@Override
	public boolean hasValueAsString() {
		return false;
	}

	public void stopCaching(ByteStorage byteStorage) {
	}

	/**
	 * Fills the given range with blanks.
	 */
	public static void setEmpty(byte[] byteStorage, int offset, int length) {
		byte[] blanks = Constants.HUNDRED_BLANK_BYTES;
		// Uses >= and the guard below, so a length of 200 takes exactly two chunks and skips the
		// tail copy.
		while(length >= 100) {
			System.arraycopy(blanks, 0, byteStorage, offset, 100);
			offset += 100;
			length -= 100;
		}
		if(length > 0)
			System.arraycopy(blanks, 0, byteStorage, offset, length);
	}
	
	/**
	 * Decodes the bytes with the given encoding, or returns an empty string if it is unsupported.
	 */
	public static String toString(byte[] source, int offset, int length, String encoding) {
		try{
			return new String(source, offset, length, encoding);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}	
	
	public static String toString(byte[] source, int offset, int length) {
		// Falls back to DebugSupport.codepage as the encoding.
		return toString(source, offset, length, DebugSupport.codepage);
	}
	
	/**
	 * The null indicator is a signed short stored four bytes before the value.
	 */
	public int getNullStatus() {
		if(sqlNullable)
			return (short) ((buffer[offset - 4] & 0xff) << 8) | buffer[offset - 3] & 0xff;
		return -2;
	}
	
	public void setNullStatus(int nullStatus) {
		if(sqlNullable) {
			buffer[offset - 4] = (byte) (nullStatus >> 8);
			buffer[offset - 3] = (byte) nullStatus;
		}
	}
	
	protected boolean maxSerialize() {
		return false;
	}

	public void setEncoding(String encoding) {
		// The encoding is stored under this item's name. Because get reassigns name, a pooled item
		// uses whatever encoding is stored under its current name.
		getContainer().setFieldEncoding(name, encoding);
	}

	public String getEncoding() {
		return getContainer().getFieldEncoding(name);
	}
}
