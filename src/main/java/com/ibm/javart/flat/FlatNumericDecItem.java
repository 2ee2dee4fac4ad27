package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayNumericDecItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

/**
 * A NUMERIC or DECIMAL with decimals whose bytes lie in a shared byte array, for flat records; the
 * value is read and written there directly. Pooled instances are linked into a ring through
 * nextTemp.
 */
public class FlatNumericDecItem extends OverlayNumericDecItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatNumericDecItem nextTemp;

	FlatNumericDecItem() {
		super("", null, -2, 1, 0, (byte)8, false, false, 0, 0, "d1;", false);
	}

	private FlatNumericDecItem(byte[] buffer, int offset, String name, String signature, int length, int decimals, byte type, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, length, decimals, type, isLeaf, false, offset, offset, signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatNumericDecItem get(String name, OverlayContainer container, int length, int decimals, byte type, boolean isLeaf, int offset,
			String signature, byte[] buffer, boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatNumericDecItem item = program._runUnit().getFlatItemFactory().nextNumericDec();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.length = length;
			item.decimals = decimals;
			item.type = type;
			item.lengthInBytes = NumericUtil.getLengthInBytes(length, type);
			item.setContainer(container);
			return item;
		}
		return new FlatNumericDecItem(buffer, offset, name, signature, length, decimals, type, isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatNumericDecItem copy() {
		return new FlatNumericDecItem(buffer, offset, name, signature, length, decimals, type, isLeaf, getContainer(), sqlNullable);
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

	/** Writes zero in the layout of the type, for length digits. */
	public static void setEmpty(byte[] buffer, int offset, int length, byte type) {
		FlatNumericItem.setEmpty(buffer, offset, length, type);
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
