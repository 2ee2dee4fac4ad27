package com.ibm.javart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A BIN with decimals in an overlay record. While the record is built its bytes are cached in the
 * object; after stopCaching they live in the container's buffer at offset, where fields sharing
 * them see each other's changes. The value's get and set work on whichever holds the bytes
 * (data()); BytesValue keeps the cache mode and the place in the buffer.
 */
public class OverlayBinDecItem extends BinDecValue implements OverlayValue {

	private static final long serialVersionUID = 70L;

	public OverlayBinDecItem(String name, OverlayContainer container, int nullStatus, int length, int decimals,
			boolean isLeaf, boolean cache, int offset, int maxBufferOffset, String signature) {
		super(name, nullStatus, length, decimals, signature);
		overlay(container, isLeaf, cache, offset, maxBufferOffset, false);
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
