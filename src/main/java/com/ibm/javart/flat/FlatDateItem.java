package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayDateItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.NumericUtil;

import java.util.Calendar;

/**
 * A DATE whose bytes lie in a shared byte array, for flat records; the value is read and written
 * there directly. Pooled instances are linked into a ring through nextTemp.
 */
public class FlatDateItem extends OverlayDateItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatDateItem nextTemp;

	FlatDateItem() {
		super("", null, -2, false, false, 0, 0, "K;", false);
	}

	private FlatDateItem(byte[] buffer, int offset, String name, String signature, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, isLeaf, false, offset, offset, signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatDateItem get(String name, OverlayContainer container, boolean isLeaf, int offset,
			byte[] buffer, boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatDateItem item = program._runUnit().getFlatItemFactory().nextDate();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = "K;";
			item.isLeaf = isLeaf;
			item.setContainer(container);
			return item;
		}
		return new FlatDateItem(buffer, offset, name, "K;", isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatDateItem copy() {
		return new FlatDateItem(buffer, offset, name, signature, isLeaf, getContainer(), sqlNullable);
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

	/** An empty date is today, as eight digit characters yyyyMMdd. */
	public static void setEmpty(byte[] buffer, int offset) {
		Calendar now = DateTimeUtil.getNewCalendar();
		NumericUtil.toDigitChars(now.get(Calendar.YEAR) * 10000L + (now.get(Calendar.MONTH) + 1) * 100
				+ now.get(Calendar.DAY_OF_MONTH), buffer, offset, 8);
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
