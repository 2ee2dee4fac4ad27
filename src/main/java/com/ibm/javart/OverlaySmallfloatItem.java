package com.ibm.javart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A 4-byte IEEE float in an overlay record. While the record is built the value is cached in the
 * object; after stopCaching it lives big-endian in the container's buffer at offset, where fields
 * sharing those bytes see each other's changes.
 */
public class OverlaySmallfloatItem extends SmallfloatValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	private boolean cache;
	private transient float value;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	public OverlaySmallfloatItem(String name, OverlayContainer container, int nullStatus, boolean isLeaf, boolean cache,
			int offset, int maxBufferOffset, String signature) {
		super(name, nullStatus, signature);
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
	}

	public float getValue() {
		if (cache) {
			return value;
		}
		final byte[] buffer = container.buffer();
		return Float.intBitsToFloat((buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16
				| (buffer[offset + 2] & 0xFF) << 8 | (buffer[offset + 3] & 0xFF));
	}

	public void setValue(float value) {
		if (cache) {
			this.value = value;
		} else {
			final byte[] buffer = container.buffer();
			int bits = Float.floatToRawIntBits(value);
			buffer[offset] = (byte)(bits >>> 24);
			buffer[offset + 1] = (byte)(bits >>> 16);
			buffer[offset + 2] = (byte)(bits >>> 8);
			buffer[offset + 3] = (byte)bits;
		}
	}

	public boolean usesCache() {
		return cache;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	/** Writes the cached value (and the null status) at maxBufferOffset and ends the caching. */
	public void stopCaching(ByteStorage storage) {
		if (isLeaf && cache) {
			storage.setPosition(maxBufferOffset);
			storeInBuffer(storage);
			cache = false;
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

	/** The value, and the null status of a nullable leaf in the buffer; readObject reads the same. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (cache || (maxSerialize() && isLeaf)) {
			out.writeFloat(getValue());
		}
		if (!cache && maxSerialize() && isLeaf && super.getNullStatus() != -2) {
			out.writeInt(getNullStatus());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (cache || (maxSerialize() && isLeaf)) {
			setValue(in.readFloat());
		}
		if (!cache && maxSerialize() && isLeaf && super.getNullStatus() != -2) {
			setNullStatus(in.readInt());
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
