package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A 2-byte binary integer in an overlay record. While the record is built the value is cached in
 * the object; after stopCaching it lives big-endian in the container's buffer at offset, where
 * fields sharing those bytes see each other's changes.
 */
public class OverlaySmallintItem extends SmallintValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	private boolean cache;
	private transient short value;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	public OverlaySmallintItem(String name, OverlayContainer container, int nullStatus, boolean isLeaf, boolean cache,
			int offset, int maxBufferOffset, String signature) {
		super(name, nullStatus, signature);
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
	}

	public short getValue() {
		if (cache) {
			return value;
		}
		final byte[] buffer = container.buffer();
		return (short)((buffer[offset] & 0xFF) << 8 | (buffer[offset + 1] & 0xFF));
	}

	public void setValue(short value) {
		if (cache) {
			this.value = value;
		} else {
			final byte[] buffer = container.buffer();
			buffer[offset] = (byte)(value >>> 8);
			buffer[offset + 1] = (byte)value;
		}
	}

	public void storeInBuffer(ByteStorage storage) {
		storage.storeShort(getValue());
	}

	public void loadFromBuffer(ByteStorage storage, Program program) {
		setValue(storage.loadShort());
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
			out.writeShort(getValue());
		}
		if (!cache && maxSerialize() && isLeaf && super.getNullStatus() != -2) {
			out.writeInt(getNullStatus());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (cache || (maxSerialize() && isLeaf)) {
			setValue(in.readShort());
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
