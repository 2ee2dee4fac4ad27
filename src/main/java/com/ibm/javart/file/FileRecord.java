package com.ibm.javart.file;

import com.ibm.javart.Container;

/**
 * The base of the generated records of serial, indexed and relative files. The record is its
 * whole buffer unless a variable-length record sets a shorter length before a write.
 */
public class FileRecord extends FileIoObject {

	private static final long serialVersionUID = 70L;

	private int recordLength;

	public FileRecord(String name, Container parent, int nullStatus, int maxOc, int size) {
		super(name, parent, nullStatus, maxOc, size);
		recordLength = size;
	}

	@Override
	public int maxBufferSize() {
		return size;
	}

	@Override
	public int recordLength() {
		return recordLength;
	}

	@Override
	public void recordLength(int length) {
		recordLength = length;
	}
}
