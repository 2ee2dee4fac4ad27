package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * The shared base of the values that keep their data in their own byte layout: the fixed-point
 * numbers, UNICODE, the date and the intervals. An item holds the bytes in its own array; an
 * overlay or flat subclass overrides data() and dataOffset() to place them in a record's buffer.
 * Writing to a ByteStorage copies the bytes and converts them where the storage's format differs
 * from the local one (convertForBuffer, convertFromBuffer).
 */
public abstract class BytesValue extends Value {

	private static final long serialVersionUID = 70L;

	/** The bytes of an item, and the cached bytes of an overlay item while it caches. */
	protected byte[] bytes;

	public BytesValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	/** The array that holds the data. */
	protected byte[] data() {
		return bytes;
	}

	/** Where the data starts in data(). */
	protected int dataOffset() {
		return 0;
	}

	/** Fills data() with the value that a new field holds. */
	protected abstract void setEmptyBytes(byte[] data, int offset);

	/** A new array holding the empty value. */
	protected byte[] emptyBytes() {
		byte[] empty = new byte[sizeInBytes()];
		setEmptyBytes(empty, 0);
		return empty;
	}

	/** Converts size bytes at offset from the local layout to the storage's, in place. */
	protected void convertForBuffer(byte[] data, int offset, ByteStorage buffer) {
	}

	/** Converts size bytes at offset from the storage's layout to the local one, in place. */
	protected void convertFromBuffer(byte[] data, int offset, ByteStorage buffer) {
	}

	public void storeInBuffer(ByteStorage buffer) {
		int position = buffer.getPosition();
		buffer.storeBytes(data(), dataOffset(), sizeInBytes());
		convertForBuffer(buffer.getBytes(), position, buffer);
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		int size = sizeInBytes();
		byte[] data = data();
		int offset = dataOffset();
		buffer.ensureAvailable(size);
		buffer.loadBytes(data, offset, size);
		convertFromBuffer(data, offset, buffer);
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}

	/**
	 * Copies sizeInBytes() raw bytes in the local layout from source, as a fetch does, and turns a
	 * null status of -1 into 0.
	 */
	public void setValue(byte[] source, int index, Program program) {
		System.arraycopy(source, index, data(), dataOffset(), sizeInBytes());
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}

	/** An item's copy gets its own bytes. */
	public Object clone() throws CloneNotSupportedException {
		BytesValue copy = (BytesValue)super.clone();
		if (bytes != null) {
			copy.bytes = bytes.clone();
		}
		return copy;
	}
}
