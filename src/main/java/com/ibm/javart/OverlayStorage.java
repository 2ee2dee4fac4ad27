package com.ibm.javart;

/**
 * A field of an overlay record: a value or an array whose bytes lie in the record's shared
 * buffer.
 */
public interface OverlayStorage extends Storage {

	/** The offset in the record's buffer where the field starts once it no longer caches. */
	int getMaxBufferOffset();

	/** The value type code of the field, or of the elements of an array. */
	int getValueType() throws JavartException;

	/** True when the field holds data of its own; false for a group over other fields. */
	boolean isLeaf();
}
