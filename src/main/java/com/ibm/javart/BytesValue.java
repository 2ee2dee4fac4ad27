package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The shared base of the values that keep their data in their own byte layout: the fixed-point
 * numbers, UNICODE, the date and the intervals. An item holds the bytes in its own array. An
 * overlay subclass (OverlayValue) calls overlay() from its constructor: while its record is built
 * it caches the bytes in the same array; after stopCaching they live in the container's buffer at
 * offset, where fields sharing them see each other's changes, and data() and dataOffset() point
 * there. Writing to a ByteStorage copies the bytes and converts them where the storage's format
 * differs from the local one (convertForBuffer, convertFromBuffer).
 */
public abstract class BytesValue extends Value {

	private static final long serialVersionUID = 70L;

	/** The bytes of an item, and the cached bytes of an overlay item while it caches. */
	protected byte[] bytes;

	/*
	 * The place of an overlay item in its record. An item of its own always caches. Flat items set
	 * isLeaf, offset and maxBufferOffset directly.
	 */
	protected boolean isLeaf;
	private boolean cache = true;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	public BytesValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	/**
	 * Called by an overlay subclass's constructor. A caching item starts with the empty value in
	 * bytes; init writes the empty value into the buffer of a leaf that does not cache.
	 */
	protected final void overlay(OverlayContainer container, boolean isLeaf, boolean cache, int offset,
			int maxBufferOffset, boolean init) {
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
		if (cache) {
			bytes = emptyBytes();
		} else if (isLeaf && init) {
			setEmptyBytes(container.buffer(), offset);
		}
	}

	/** The array that holds the data. */
	protected byte[] data() {
		return cache ? bytes : container.buffer();
	}

	/** Where the data starts in data(). */
	protected int dataOffset() {
		return cache ? 0 : offset;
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

	/*
	 * The members of OverlayValue, which the overlay subclasses implement through these. For an
	 * item of its own they change nothing: it caches, and getOffset() is -1.
	 */

	public boolean usesCache() {
		return cache;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	/** Writes the cached bytes (and the null status) at maxBufferOffset and ends the caching. */
	public void stopCaching(ByteStorage storage) {
		if (isLeaf && cache) {
			storage.setPosition(maxBufferOffset);
			storage.storeBytes(bytes, 0, sizeInBytes());
			cache = false;
			bytes = null;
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

	@Override
	public int getOffset() {
		return cache ? -1 : offset;
	}

	@Override
	public int getNullStatus() {
		return OverlayContainer.nullStatus(super.getNullStatus(), cache, container, offset);
	}

	@Override
	public void setNullStatus(int nullStatus) {
		if (!OverlayContainer.putNullStatus(nullStatus, cache, container, offset)) {
			super.setNullStatus(nullStatus);
		}
	}

	/**
	 * Called by an overlay subclass's writeObject after defaultWriteObject: cached bytes are
	 * serialized as a field; a leaf in the buffer writes its bytes and null status, which
	 * readLeaf reads in the same order.
	 */
	protected final void writeLeaf(ObjectOutputStream out) throws IOException {
		if (!cache && maxSerialize() && isLeaf) {
			out.write(data(), dataOffset(), sizeInBytes());
			if (super.getNullStatus() != -2) {
				out.writeInt(getNullStatus());
			}
		}
	}

	/** Called by an overlay subclass's readObject after defaultReadObject. */
	protected final void readLeaf(ObjectInputStream in) throws IOException {
		if (!cache && maxSerialize() && isLeaf) {
			in.readFully(data(), dataOffset(), sizeInBytes());
			if (super.getNullStatus() != -2) {
				setNullStatus(in.readInt());
			}
		}
	}

	/** Flat items, whose buffer is serialized with them, return false. */
	protected boolean maxSerialize() {
		return true;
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
