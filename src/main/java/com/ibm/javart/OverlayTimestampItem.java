package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.NumericUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

/**
 * A TIMESTAMP in an overlay record. Its fields run from startCode to endCode (0 year, 1 month,
 * 2 day, 3 hour, 4 minute, 5 second, 6 to 11 the first to sixth fraction digit), length digits
 * laid out by the pattern. While the record is built the value is cached in the object; after
 * stopCaching it lives in the container's buffer at offset as digit characters of this platform.
 */
public class OverlayTimestampItem extends TimestampValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	private static final int[] DIGITS = { 4, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1 };

	protected boolean isLeaf;
	private boolean cache;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;
	protected int startCode;
	protected int endCode;
	protected int length;

	/** init writes the current time into the buffer of a leaf that does not cache. */
	public OverlayTimestampItem(String name, OverlayContainer container, int nullStatus, int startCode, int endCode,
			int length, String pattern, boolean isLeaf, boolean cache, int offset, int maxBufferOffset, String signature,
			boolean init) {
		super(name, nullStatus, primaryDigits(startCode, endCode), Math.max(0, endCode - 5), 100000, pattern, signature);
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
		this.startCode = startCode;
		this.endCode = endCode;
		this.length = length;
		if (!cache && isLeaf && init) {
			toDigits(data, pattern, container.buffer(), offset, NumericUtil.LOCAL_ZERO_DIFF & 0xFF);
		}
	}

	private static int primaryDigits(int startCode, int endCode) {
		int digits = 0;
		for (int code = startCode; code <= Math.min(endCode, 5); code++) {
			digits += DIGITS[code];
		}
		return digits;
	}

	@Override
	public TimestampData getValue(Program program) throws JavartException {
		if (cache) {
			return super.getValue(program);
		}
		TimestampData value = fromDigits(container.buffer(), offset, pattern, NumericUtil.LOCAL_ZERO_DIFF & 0xFF);
		if (value == null) {
			JavartUtil.throwDataFormatException(name(), program);
		}
		return value;
	}

	@Override
	public void setValue(Calendar cal, int microseconds) {
		if (cache) {
			super.setValue(cal, microseconds);
		} else {
			toDigits(new TimestampData(cal, microseconds), pattern, container.buffer(), offset,
					NumericUtil.LOCAL_ZERO_DIFF & 0xFF);
		}
	}

	/** The number of digit bytes, as the pattern lays them out. */
	@Override
	public int sizeInBytes() {
		return length;
	}

	@Override
	public void storeInBuffer(ByteStorage storage) {
		if (cache) {
			super.storeInBuffer(storage);
			return;
		}
		int position = storage.getPosition();
		storage.storeBytes(container.buffer(), offset, length);
		if (storage.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(storage.getBytes(), position, length, storage.isAscii());
		}
	}

	@Override
	public void loadFromBuffer(ByteStorage storage, Program program) {
		if (cache) {
			super.loadFromBuffer(storage, program);
			return;
		}
		storage.loadBytes(container.buffer(), offset, length);
		if (storage.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(container.buffer(), offset, length, Platform.IS_ASCII);
		}
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}

	public boolean usesCache() {
		return cache;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	/** Writes the cached value (raw bytes if it is invalid) and the null status, and ends the caching. */
	public void stopCaching(ByteStorage storage) {
		if (isLeaf && cache) {
			storage.setPosition(maxBufferOffset);
			storage.ensureCapacity(maxBufferOffset + length);
			if (shadow != null) {
				storage.storeBytes(shadow);
			} else {
				toDigits(data, pattern, storage.getBytes(), maxBufferOffset, NumericUtil.LOCAL_ZERO_DIFF & 0xFF);
			}
			cache = false;
			shadow = null;
			OverlayContainer.storeNullStatus(storage, maxBufferOffset, super.getNullStatus());
		}
		offset = maxBufferOffset;
	}

	public OverlayContainer getContainer() {
		return container;
	}

	public void setContainer(OverlayContainer container) {
		this.container = container;
	}

	public int getMaxBufferOffset() {
		return maxBufferOffset;
	}

	public int getOffset() {
		return cache ? -1 : offset;
	}

	public int getNullStatus() {
		return OverlayContainer.nullStatus(super.getNullStatus(), cache, container, offset);
	}

	public void setNullStatus(int nullStatus) {
		if (!OverlayContainer.putNullStatus(nullStatus, cache, container, offset)) {
			super.setNullStatus(nullStatus);
		}
	}

	/** The transient value of a cached timestamp, or a leaf's digits and null status. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (cache) {
			out.writeObject(data);
		} else if (maxSerialize() && isLeaf) {
			out.write(container.buffer(), offset, length);
			if (super.getNullStatus() != -2) {
				out.writeInt(getNullStatus());
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (cache) {
			data = (TimestampData)in.readObject();
		} else if (maxSerialize() && isLeaf) {
			in.readFully(container.buffer(), offset, length);
			if (super.getNullStatus() != -2) {
				setNullStatus(in.readInt());
			}
		}
	}

	/** Flat items, whose buffer is serialized with them, return false. */
	protected boolean maxSerialize() {
		return true;
	}

	public int referencePassable() {
		return 0;
	}
}
