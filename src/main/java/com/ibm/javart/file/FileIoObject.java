package com.ibm.javart.file;

import com.ibm.javart.Container;
import com.ibm.javart.IoObject;
import com.ibm.javart.OverlayContainer;

/**
 * A record that file I/O statements work on: its fields lie in one buffer, and it holds the
 * status of the last statement and the length of the record in the buffer.
 */
public abstract class FileIoObject extends OverlayContainer implements IoObject {

	private static final long serialVersionUID = 70L;

	private int ioStatus;

	public FileIoObject(String name, Container parent, int nullStatus, int maxOc, int size) {
		super(name, parent, nullStatus, maxOc, size);
	}

	public int ioStatus() {
		return ioStatus;
	}

	public void ioStatus(int status) {
		ioStatus = status;
	}

	public boolean hasError() {
		return ioStatus != 0;
	}

	/** Bit 0x01 marks an end of file, bit 0x02 a record not found. */
	public boolean hasErrorNotNrfEof() {
		return ioStatus != 0 && (ioStatus & 0x03) == 0;
	}

	/** The size of the buffer: the most that a read fills. */
	public abstract int maxBufferSize();

	/** The number of bytes at the start of the buffer that a write takes. */
	public abstract int recordLength();

	/** Sets the record length; a read sets it to the bytes read. */
	public abstract void recordLength(int length);
}
