package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An MBCHAR in an overlay record. While the record is built the bytes are cached in the object;
 * after stopCaching they live in the container's buffer at offset. Text is encoded in the
 * field's encoding, which the container keeps by field name, and cut by whole characters.
 */
public class OverlayMbcharItem extends MbcharValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	private boolean cache;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	/** initBlanks fills the field of a leaf that does not cache with blanks. */
	public OverlayMbcharItem(String name, OverlayContainer container, int nullStatus, int length, boolean ignoreCase,
			boolean isLeaf, boolean cache, int offset, int maxBufferOffset, String signature, boolean initBlanks) {
		super(name, nullStatus, length, ignoreCase, signature);
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
		if (!cache) {
			value = null;
			if (isLeaf && initBlanks) {
				fill(container.buffer(), offset, length, Constants.HUNDRED_BLANK_BYTES);
			}
		}
	}

	/** A copy of the bytes. */
	@Override
	public byte[] getValue() {
		if (cache) {
			return super.getValue();
		}
		byte[] result = new byte[length];
		System.arraycopy(container.buffer(), offset, result, 0, length);
		return result;
	}

	@Override
	public String getValueAsString() {
		if (cache) {
			return super.getValueAsString();
		}
		return decode(container.buffer(), offset, length, getEncoding());
	}

	@Override
	public void setValue(byte[] data, int dataOffset, int count) {
		set(data, dataOffset, count, name, null);
	}

	@Override
	public void setValue(byte[] rawValue, Program program) {
		set(rawValue, 0, rawValue.length, name, program);
	}

	@Override
	public void setValue(String text, Program program) {
		byte[] bytes = encode(text, getEncoding());
		set(bytes, 0, bytes.length, name, program);
	}

	/**
	 * Copies length bytes of the data into the field: blank-padded when shorter, cut by whole
	 * characters when longer. errorLoc names the field in errors.
	 */
	protected void set(byte[] data, int dataOffset, int count, String errorLoc, Program program) {
		if (cache) {
			if (count > length) {
				truncate(data, dataOffset, value, 0, Platform.IS_ASCII, program);
			} else {
				System.arraycopy(data, dataOffset, value, 0, count);
				fill(value, count, length - count, Constants.HUNDRED_BLANK_BYTES);
			}
			valueAsString = null;
		} else if (count > length) {
			truncate(data, dataOffset, container.buffer(), offset, Platform.IS_ASCII, program);
		} else {
			System.arraycopy(data, dataOffset, container.buffer(), offset, count);
			fill(container.buffer(), offset + count, length - count, Constants.HUNDRED_BLANK_BYTES);
		}
	}

	/** True while the text form is kept in the object. */
	public boolean hasValueAsString() {
		return cache;
	}

	/** The field's encoding, kept in the container under the field's name. */
	@Override
	public String getEncoding() {
		return container != null ? container.getFieldEncoding(name) : super.getEncoding();
	}

	public void setEncoding(String encoding) {
		getContainer().setFieldEncoding(name, encoding);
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
			storage.storeBytes(value, 0, length);
			cache = false;
			value = null;
			valueAsString = null;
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

	/** Cached bytes are a field; a leaf in the buffer writes its bytes and null status. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (!cache && maxSerialize() && isLeaf) {
			out.write(container.buffer(), offset, length);
			if (super.getNullStatus() != -2) {
				out.writeInt(getNullStatus());
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (!cache && maxSerialize() && isLeaf) {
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
