package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlaySecondIntervalItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * A second INTERVAL whose bytes lie in a shared byte array, for flat records; the value is read
 * and written there directly. Pooled instances are linked into a ring through nextTemp.
 */
public class FlatSecondIntervalItem extends OverlaySecondIntervalItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatSecondIntervalItem nextTemp;

	FlatSecondIntervalItem() {
		super("", null, -2, 0, 0, 0, 1, 0, false, false, 0, 0, "R's';", false);
	}

	private FlatSecondIntervalItem(byte[] buffer, int offset, String name, String signature, int dayDigits, int hourDigits, int minuteDigits, int secondDigits, int fractionDigits, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, dayDigits, hourDigits, minuteDigits, secondDigits, fractionDigits, isLeaf, false, offset, offset, signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatSecondIntervalItem get(String name, OverlayContainer container, int dayDigits, int hourDigits, int minuteDigits, int secondDigits, int fractionDigits, boolean isLeaf, int offset,
			String signature, byte[] buffer, boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatSecondIntervalItem item = program._runUnit().getFlatItemFactory().nextSecondInterval();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.dayDigits = dayDigits;
			item.hourDigits = hourDigits;
			item.minuteDigits = minuteDigits;
			item.secondDigits = secondDigits;
			item.fractionDigits = fractionDigits;
			item.setContainer(container);
			return item;
		}
		return new FlatSecondIntervalItem(buffer, offset, name, signature, dayDigits, hourDigits, minuteDigits, secondDigits, fractionDigits, isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatSecondIntervalItem copy() {
		return new FlatSecondIntervalItem(buffer, offset, name, signature, dayDigits, hourDigits, minuteDigits, secondDigits, fractionDigits, isLeaf, getContainer(), sqlNullable);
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

	/** Writes a plus sign followed by length zero characters. */
	public static void setEmpty(byte[] buffer, int offset, int length) {
		FlatMonthIntervalItem.setEmpty(buffer, offset, length);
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
