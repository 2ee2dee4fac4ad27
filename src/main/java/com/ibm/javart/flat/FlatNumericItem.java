package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayNumericItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

/**
 * A NUMERIC of up to 18 digits whose bytes lie in a shared byte array, for flat records; the value
 * is read and written there directly. Pooled instances are linked into a ring through nextTemp.
 */
public class FlatNumericItem extends OverlayNumericItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatNumericItem nextTemp;

	FlatNumericItem() {
		super("", null, -2, 1, NumericUtil.NUM, false, false, 0, 0, "N1;", false);
	}

	private FlatNumericItem(byte[] buffer, int offset, String name, String signature, int length, byte type, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, length, type, isLeaf, false, offset, offset, signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatNumericItem get(String name, OverlayContainer container, int length, byte type, boolean isLeaf, int offset,
			String signature, byte[] buffer, boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatNumericItem item = program._runUnit().getFlatItemFactory().nextNumeric();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.length = length;
			item.type = type;
			item.lengthInBytes = NumericUtil.getLengthInBytes(length, type);
			item.setContainer(container);
			return item;
		}
		return new FlatNumericItem(buffer, offset, name, signature, length, type, isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatNumericItem copy() {
		return new FlatNumericItem(buffer, offset, name, signature, length, type, isLeaf, getContainer(), sqlNullable);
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

	/** Writes zero with the positive sign of each layout, for length digits. */
	public static void setEmpty(byte[] buffer, int offset, int length, byte type) {
		FlatSmallNumericItem.setEmpty(buffer, offset, length, type);
	}

	public static void setNumEmpty(byte[] buffer, int offset, int length) {
		NumericUtil.toNum(0, buffer, offset, length, NumericUtil.LOCAL_POSITIVE_NUM_MASK,
				NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
	}

	public static void setNumcEmpty(byte[] buffer, int offset, int length) {
		NumericUtil.toNum(0, buffer, offset, length, NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
				NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
	}

	public static void setPacfEmpty(byte[] buffer, int offset, int length) {
		NumericUtil.toDecimal(0, buffer, offset, length, length / 2 + 1, (byte)0x0F);
	}

	public static void setDecimalEmpty(byte[] buffer, int offset, int length) {
		NumericUtil.toDecimal(0, buffer, offset, length, length / 2 + 1, (byte)0x0C);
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
