package com.ibm.javart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A BOOLEAN in an overlay record. While the record is built the value is cached in the object;
 * after stopCaching it lives as one byte, 1 or 0, in the container's buffer at offset, where
 * fields sharing those bytes see each other's changes.
 */
public class OverlayBooleanItem extends BooleanValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	private boolean cache;
	private transient boolean value;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	public OverlayBooleanItem(String name, OverlayContainer container, int nullStatus, boolean isLeaf, boolean cache,
			int offset, int maxBufferOffset, String signature) {
		super(name, nullStatus, signature);
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
	}

	public boolean getValue() {
		if (cache) {
			return value;
		}
		final byte[] buffer = container.buffer();
		return buffer[offset] != 0;
	}

	public void setValue(boolean value) {
		if (cache) {
			this.value = value;
		} else {
			final byte[] buffer = container.buffer();
			buffer[offset] = (byte)(value ? 1 : 0);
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
			out.writeBoolean(getValue());
		}
		if (!cache && maxSerialize() && isLeaf && super.getNullStatus() != -2) {
			out.writeInt(getNullStatus());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (cache || (maxSerialize() && isLeaf)) {
			setValue(in.readBoolean());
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
