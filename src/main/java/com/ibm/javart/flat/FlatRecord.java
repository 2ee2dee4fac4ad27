package com.ibm.javart.flat;

import com.ibm.javart.Container;
import com.ibm.javart.OverlayContainer;

/**
 * A record whose fields are flat items over one byte buffer. A top-level record holds the
 * buffer, which the generated record sizes with allocate(size) before it gets its fields; a record
 * nested in another flat record uses its parent's buffer from offset on. The fields are got with
 * the Flat*Item.get methods, passing this record as container and buffer() as buffer.
 */
public class FlatRecord extends OverlayContainer {

	private static final long serialVersionUID = 70L;

	/** Where the record starts in its parent's buffer. */
	protected int offset;
	/** The length in bytes of the largest single member. */
	protected int largestMemberLength;
	private FlatRecord parentRecord;

	public FlatRecord(String name, Container container, int offset, int largestMemberLength) {
		super(name, container, -2, largestMemberLength, 0);
		this.offset = offset;
		this.largestMemberLength = largestMemberLength;
		if (container instanceof FlatRecord) {
			parentRecord = (FlatRecord)container;
		}
	}

	/** Gives the record size bytes: a buffer of its own, or the part of its parent's from offset. */
	protected void allocate(int size) {
		this.size = size;
		if (parentRecord == null) {
			buffer = new byte[offset + size];
		}
	}

	@Override
	public byte[] buffer() {
		return parentRecord != null ? parentRecord.buffer() : buffer;
	}

	@Override
	protected int bufferOffset() {
		return offset;
	}

	/** True for a record that SQL statements read and write. */
	protected boolean isSqlRecord() {
		return false;
	}
}
