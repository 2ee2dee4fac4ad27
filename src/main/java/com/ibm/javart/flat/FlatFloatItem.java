package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayFloatItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * A FLOAT that reads and writes its eight IEEE big-endian bytes directly in a shared byte array,
 * for flat records. Pooled instances are linked into a ring through nextTemp.
 */
public class FlatFloatItem extends OverlayFloatItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatFloatItem nextTemp;

	FlatFloatItem() {
		super("", null, -2, false, false, 0, 0, "F;");
	}

	private FlatFloatItem(byte[] buffer, int offset, String name, boolean isLeaf, OverlayContainer container,
			boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, isLeaf, false, offset, offset, "F;");
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatFloatItem get(String name, OverlayContainer container, boolean isLeaf, int offset, byte[] buffer,
			boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatFloatItem item = program._runUnit().getFlatItemFactory().nextFloat();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.isLeaf = isLeaf;
			item.setContainer(container);
			return item;
		}
		return new FlatFloatItem(buffer, offset, name, isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatFloatItem copy() {
		return new FlatFloatItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
	}

	@Override
	public double getValue() {
		return Double.longBitsToDouble(toLong(buffer, offset));
	}

	@Override
	public void setValue(double value) {
		long bits = Double.doubleToRawLongBits(value);
		for (int i = 7; i >= 0; i--) {
			buffer[offset + i] = (byte)bits;
			bits >>>= 8;
		}
	}

	private static long toLong(byte[] bytes, int offset) {
		long bits = 0;
		for (int i = 0; i < 8; i++) {
			bits = bits << 8 | (bytes[offset + i] & 0xFF);
		}
		return bits;
	}

	/** Nothing is cached for flat items. */
	@Override
	public void stopCaching(ByteStorage storage) {
	}

	/** Eight zero bytes are +0.0. */
	public static void setEmpty(byte[] buffer, int offset) {
		for (int i = 0; i < 8; i++) {
			buffer[offset + i] = 0;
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
