package com.ibm.javart;

/**
 * A record that file and SQL I/O statements work on: it holds the status of the last one. A
 * status of 0 is success; bit 0x01 marks the end of a file and bit 0x02 a record not found.
 */
public interface IoObject {

	/** The status of the last I/O statement. */
	int ioStatus();

	void ioStatus(int status);

	/** True when the status is not 0. */
	boolean hasError();

	/** True when the status is not 0 and is neither an end of file nor a record not found. */
	boolean hasErrorNotNrfEof();
}
