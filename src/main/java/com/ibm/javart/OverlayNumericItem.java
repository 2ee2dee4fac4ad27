package com.ibm.javart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A NUMERIC of up to 18 digits in an overlay record. While the record is built its bytes are cached
 * in the object; after stopCaching they live in the container's buffer at offset, where fields
 * sharing them see each other's changes. The value's get and set work on whichever holds the bytes
 * (data()); BytesValue keeps the cache mode and the place in the buffer.
 */
public class OverlayNumericItem extends NumericValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	/** init writes the empty value into the buffer of a leaf that does not cache. */
	public OverlayNumericItem(String name, OverlayContainer container, int nullStatus, int length, byte type,
			boolean isLeaf, boolean cache, int offset, int maxBufferOffset, String signature, boolean init) {
		super(name, nullStatus, length, type, signature);
		overlay(container, isLeaf, cache, offset, maxBufferOffset, init);
	}

	/** A leaf in the buffer writes its bytes and null status after the fields (BytesValue.writeLeaf). */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeLeaf(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readLeaf(in);
	}

	public int referencePassable() {
		return 0;
	}
}
