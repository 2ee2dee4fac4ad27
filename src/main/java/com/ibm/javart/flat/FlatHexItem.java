package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayHexItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * A HEX of length digits that reads and writes its raw bytes directly in a shared byte array, for
 * flat records. Pooled instances are linked into a ring through nextTemp.
 */
public class FlatHexItem extends OverlayHexItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatHexItem nextTemp;

	FlatHexItem() {
		super("", null, -2, 2, false, false, 0, 0, "X2;");
	}

	private FlatHexItem(byte[] buffer, int offset, int length, String name, String signature, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, length, isLeaf, false, offset, offset, signature);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatHexItem get(String name, OverlayContainer container, int length, boolean isLeaf, int offset,
			String signature, byte[] buffer, boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatHexItem item = program._runUnit().getFlatItemFactory().nextHex();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.length = length;
			item.lengthInBytes = (length + 1) / 2;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.setContainer(container);
			return item;
		}
		return new FlatHexItem(buffer, offset, length, name, signature, isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatHexItem copy() {
		return new FlatHexItem(buffer, offset, length, name, signature, isLeaf, getContainer(), sqlNullable);
	}

	/** A copy of the bytes. */
	@Override
	public byte[] getValue() {
		byte[] result = new byte[lengthInBytes];
		System.arraycopy(buffer, offset, result, 0, lengthInBytes);
		return result;
	}

	@Override
	public String getValueAsString() {
		return bytesToString(buffer, offset, lengthInBytes);
	}

	/** Copies the bytes, cut or zero-padded to the field. */
	@Override
	public void setValue(byte[] bytes) {
		int n = Math.min(bytes.length, lengthInBytes);
		System.arraycopy(bytes, 0, buffer, offset, n);
		setEmpty(buffer, offset + n, lengthInBytes - n);
	}

	@Override
	public void setValue(String text, Program program) throws JavartException {
		if (text.length() > length) {
			text = text.substring(0, length);
		}
		setValue(stringToBytes(text, program));
	}

	/** Nothing is cached for flat items. */
	@Override
	public void stopCaching(ByteStorage storage) {
	}

	/** Writes count zero bytes. */
	public static void setEmpty(byte[] buffer, int offset, int count) {
		fill(buffer, offset, count, Constants.HUNDRED_ZERO_BYTES);
	}

	/** The null indicator is a signed big-endian short four bytes before the value; -2 if not nullable. */
	@Override
	public int getNullStatus() {
		if (sqlNullable) {
			return (short)((buffer[offset - 4] & 0xFF) << 8 | (buffer[offset - 3] & 0xFF));
		}
		return -2;
	}

	@Override
	public void setNullStatus(int status) {
		if (sqlNullable) {
			buffer[offset - 4] = (byte)(status >> 8);
			buffer[offset - 3] = (byte)status;
		}
	}

	@Override
	protected boolean maxSerialize() {
		return false;
	}
}
