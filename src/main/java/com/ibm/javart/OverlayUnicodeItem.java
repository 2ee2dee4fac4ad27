package com.ibm.javart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A UNICODE in an overlay record. While the record is built its bytes are cached in the object;
 * after stopCaching they live in the container's buffer at offset, where fields sharing them see
 * each other's changes. The value's get and set work on whichever holds the bytes (data()).
 */
public class OverlayUnicodeItem extends UnicodeValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	private boolean cache;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	/** init writes the empty value into the buffer of a leaf that does not cache. */
	public OverlayUnicodeItem(String name, OverlayContainer container, int nullStatus, int length,
			boolean isLeaf, boolean cache, int offset, int maxBufferOffset, String signature, boolean init) {
		super(name, nullStatus, length, signature);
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

	@Override
	protected byte[] data() {
		return cache ? bytes : container.buffer();
	}

	@Override
	protected int dataOffset() {
		return cache ? 0 : offset;
	}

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
			offset = maxBufferOffset;
			cache = false;
			bytes = null;
			int nullStatus = super.getNullStatus();
			if (nullStatus != -2) {
				OverlayContainer.setNullStatus(storage.getBytes(), offset, nullStatus);
			}
		} else {
			offset = maxBufferOffset;
		}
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
		int nullStatus = super.getNullStatus();
		if (cache || nullStatus == -2) {
			return nullStatus;
		}
		return OverlayContainer.getNullStatus(container.buffer(), offset);
	}

	public void setNullStatus(int nullStatus) {
		if (cache || nullStatus == -2) {
			super.setNullStatus(nullStatus);
		} else {
			OverlayContainer.setNullStatus(container.buffer(), offset, nullStatus);
		}
	}

	/**
	 * Cached bytes are serialized as a field; a leaf in the buffer writes its bytes and null
	 * status, which readObject reads in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (!cache && maxSerialize() && isLeaf) {
			out.write(data(), dataOffset(), sizeInBytes());
			if (super.getNullStatus() != -2) {
				out.writeInt(getNullStatus());
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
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

	public int referencePassable() {
		return 0;
	}
}
