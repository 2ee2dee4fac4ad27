package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.NumericUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

/**
 * A TIME in an overlay record. While the record is built the value is cached in the object;
 * after stopCaching it lives in the container's buffer at offset as six digit characters HHMMSS
 * of this platform, in DateTimeUtil.DEFAULT_TIME_ZONE. Bytes that are not a valid time give a
 * data format error when read.
 */
public class OverlayTimeItem extends TimeValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	private boolean cache;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	/** init starts the value at the current time, in whole seconds. */
	public OverlayTimeItem(String name, OverlayContainer container, int nullStatus, boolean isLeaf, boolean cache,
			int offset, int maxBufferOffset, String signature, boolean init) {
		super(name, nullStatus, signature);
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
		cal = DateTimeUtil.getNewCalendar();
		if (init && (cache || isLeaf)) {
			setValue((System.currentTimeMillis() / 1000) * 1000);
		}
	}

	@Override
	public long getValue(Program program) throws JavartException {
		if (cache) {
			return super.getValue(program);
		}
		byte[] buffer = container.buffer();
		long hh = NumericUtil.fromDigitChars(buffer, offset, 2);
		long mm = NumericUtil.fromDigitChars(buffer, offset + 2, 2);
		long ss = NumericUtil.fromDigitChars(buffer, offset + 4, 2);
		if (hh < 0 || hh > 23 || mm < 0 || mm > 59 || ss < 0 || ss > 59) {
			JavartUtil.throwDataFormatException(name(), program);
		}
		cal.set(Calendar.HOUR_OF_DAY, (int)hh);
		cal.set(Calendar.MINUTE, (int)mm);
		cal.set(Calendar.SECOND, (int)ss);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public void setValue(long millis) {
		if (cache) {
			super.setValue(millis);
		} else {
			writeDigits(millis, container.buffer(), offset);
		}
	}

	/** Writes the local clock time of the milliseconds as HHMMSS digit characters of this platform. */
	private static void writeDigits(long millis, byte[] buffer, int offset) {
		long seconds = (millis + DateTimeUtil.DEFAULT_TIME_ZONE.getOffset(millis)) / 1000;
		long hhmmss = ((seconds / 3600) % 24) * 10000 + ((seconds / 60) % 60) * 100 + seconds % 60;
		NumericUtil.toDigitChars(hhmmss, buffer, offset, 6);
	}

	@Override
	public void storeInBuffer(ByteStorage storage) {
		if (cache) {
			super.storeInBuffer(storage);
			return;
		}
		int position = storage.getPosition();
		storage.storeBytes(container.buffer(), offset, 6);
		if (storage.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(storage.getBytes(), position, 6, storage.isAscii());
		}
	}

	@Override
	public void loadFromBuffer(ByteStorage storage, Program program) {
		if (cache) {
			super.loadFromBuffer(storage, program);
			return;
		}
		storage.loadBytes(container.buffer(), offset, 6);
		if (storage.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(container.buffer(), offset, 6, Platform.IS_ASCII);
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

	/** Writes the cached time (raw bytes if it is invalid) and the null status, and ends the caching. */
	public void stopCaching(ByteStorage storage) {
		if (isLeaf && cache) {
			storage.setPosition(maxBufferOffset);
			storage.ensureCapacity(maxBufferOffset + 6);
			if (shadow != null) {
				storage.storeBytes(shadow);
			} else {
				writeDigits(millis, storage.getBytes(), maxBufferOffset);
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

	/** The transient milliseconds of a cached time, or a leaf's six bytes and null status. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (cache) {
			out.writeLong(millis);
		} else if (maxSerialize() && isLeaf) {
			out.write(container.buffer(), offset, 6);
			if (super.getNullStatus() != -2) {
				out.writeInt(getNullStatus());
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (cache) {
			millis = in.readLong();
		} else if (maxSerialize() && isLeaf) {
			in.readFully(container.buffer(), offset, 6);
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
