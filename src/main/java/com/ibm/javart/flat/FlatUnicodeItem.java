package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayUnicodeItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * A UNICODE whose bytes lie in a shared byte array, for flat records; the value is read and
 * written there directly. Pooled instances are linked into a ring through nextTemp.
 */
public class FlatUnicodeItem extends OverlayUnicodeItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatUnicodeItem nextTemp;

	FlatUnicodeItem() {
		super("", null, -2, 1, false, false, 0, 0, "U1;", false);
	}

	private FlatUnicodeItem(byte[] buffer, int offset, String name, String signature, int length, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, length, isLeaf, false, offset, offset, signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatUnicodeItem get(String name, OverlayContainer container, int length, boolean isLeaf, int offset,
			String signature, byte[] buffer, boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatUnicodeItem item = program._runUnit().getFlatItemFactory().nextUnicode();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.length = length;
			item.setContainer(container);
			return item;
		}
		return new FlatUnicodeItem(buffer, offset, name, signature, length, isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatUnicodeItem copy() {
		return new FlatUnicodeItem(buffer, offset, name, signature, length, isLeaf, getContainer(), sqlNullable);
	}

	@Override
	protected byte[] data() {
		return buffer;
	}

	@Override
	protected int dataOffset() {
		return offset;
	}

	/** Nothing is cached for flat items. */
	@Override
	public void stopCaching(ByteStorage storage) {
	}

	/** Writes length UTF-16 blanks. */
	public static void setEmpty(byte[] buffer, int offset, int length) {
		for (int i = 0; i < length; i++) {
			buffer[offset + i * 2] = 0;
			buffer[offset + i * 2 + 1] = ' ';
		}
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
