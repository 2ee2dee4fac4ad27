package com.ibm.javart;


import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A CHAR in an overlay record. While the record is built the bytes are cached in the object;
 * after stopCaching they live in the container's buffer at offset, where fields sharing them see
 * each other's changes. Text is encoded in the field's encoding, which the container keeps by
 * field name.
 */
public class OverlayCharItem extends CharValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	private boolean cache;
	private byte[] value;
	protected int offset;
	protected int maxBufferOffset;
	private OverlayContainer container;

	/** initBlanks fills the field of a leaf that does not cache with blanks. */
	public OverlayCharItem(String name, OverlayContainer container, int nullStatus, int length, boolean ignoreCase,
			boolean isLeaf, boolean cache, int offset, int maxBufferOffset, String signature, boolean initBlanks) {
		super(name, nullStatus, length, ignoreCase, signature);
		this.container = container;
		this.isLeaf = isLeaf;
		this.cache = cache;
		this.offset = offset;
		this.maxBufferOffset = maxBufferOffset;
		if (cache) {
			value = fit(new byte[0], length, Constants.BLANK_BYTE);
		} else if (isLeaf && initBlanks) {
			FixedBytesValue.fill(container.buffer(), offset, length, Constants.HUNDRED_BLANK_BYTES);
		}
	}

	/** A copy of the bytes. */
	@Override
	public byte[] getValue() {
		byte[] result = new byte[length];
		System.arraycopy(cache ? value : container.buffer(), cache ? 0 : offset, result, 0, length);
		return result;
	}

	/** Copies the bytes, cut or blank-padded to the length. */
	@Override
	public void setValue(byte[] bytes) {
		byte[] target = cache ? value : container.buffer();
		int start = cache ? 0 : offset;
		int n = Math.min(bytes.length, length);
		System.arraycopy(bytes, 0, target, start, n);
		FixedBytesValue.fill(target, start + n, length - n, Constants.HUNDRED_BLANK_BYTES);
	}

	@Override
	public void setValue(String text) {
		try {
			setValue(text.getBytes(getEncoding()));
		} catch (UnsupportedEncodingException e) {
			setValue(text.getBytes());
		}
	}

	@Override
	public String getValueAsString() {
		try {
			return new String(getValue(), getEncoding());
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** Strings can be stored without conversion only while the value is cached. */
	public boolean canStoreStringFast() {
		return cache;
	}

	/** Keeps the field's encoding in the container, under the field's name. */
	public void setEncoding(String encoding) {
		getContainer().setFieldEncoding(name, encoding);
	}

	public String getEncoding() {
		return container != null ? container.getFieldEncoding(name) : LOCAL_ENCODING;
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

	@Override
	public Object clone() throws CloneNotSupportedException {
		OverlayCharItem copy = (OverlayCharItem)super.clone();
		if (value != null) {
			copy.value = value.clone();
		}
		return copy;
	}
}
