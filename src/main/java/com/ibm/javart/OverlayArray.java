package com.ibm.javart;

import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.resources.Program;

/**
 * A fixed array of fields in an overlay record: occurs elements of elementSize bytes each,
 * starting at maxBufferOffset of the record's buffer. The generated record appends the elements,
 * each an overlay item at its own offset; the array's bytes are theirs.
 */
public class OverlayArray extends DynamicArray implements OverlayStorage {

	private static final long serialVersionUID = 70L;

	protected boolean isLeaf;
	protected int elementSize;
	protected int maxBufferOffset;

	public OverlayArray(String name, Program program, int occurs, int elementSize, boolean isLeaf,
			int maxBufferOffset, String signature) throws JavartException {
		super(name, program, 0, occurs, occurs, -2, null, signature);
		this.elementSize = elementSize;
		this.isLeaf = isLeaf;
		this.maxBufferOffset = maxBufferOffset;
	}

	public int getMaxBufferOffset() {
		return maxBufferOffset;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	/** The value type of the elements. */
	public int getValueType() throws JavartException {
		return size() > 0 ? ((Value)get(0)).getValueType() : 0;
	}

	/** The bytes of all the elements. */
	@Override
	public int sizeInBytes() {
		return elementSize * getMaxSize();
	}

	@Override
	public boolean isVariableDataLength() {
		return false;
	}

	@Override
	public int referencePassable() {
		return 0;
	}

	/** Ends the cache mode of each element. */
	public void stopCaching(ByteStorage storage) {
		for (int i = 0; i < size(); i++) {
			if (get(i) instanceof OverlayValue) {
				((OverlayValue)get(i)).stopCaching(storage);
			}
		}
	}

	/** The elements one after the other, with no count in front. */
	@Override
	public void storeInBuffer(ByteStorage buffer) throws JavartException {
		for (int i = 0; i < size(); i++) {
			((Value)get(i)).storeInBuffer(buffer);
		}
	}

	@Override
	public void loadFromBuffer(ByteStorage buffer, Program program) throws JavartException {
		for (int i = 0; i < size(); i++) {
			((Value)get(i)).loadFromBuffer(buffer, program);
		}
	}
}
