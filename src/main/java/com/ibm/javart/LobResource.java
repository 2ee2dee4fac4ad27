package com.ibm.javart;

import java.io.IOException;

/**
 * Where the data of a LOB lives: in memory, in a named file or in a temporary file. The
 * resource has one position that reads, writes and seeks share.
 */
public interface LobResource {

	/** Frees the resource; the data is gone afterwards. */
	void close() throws IOException;

	/** The name of the file, or "memory". */
	String getName();

	/** Removes all data and moves the position to 0. */
	void truncateAll() throws IOException;

	void write(int b) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;

	void setLength(long length) throws IOException;

	long getLength();

	void seek(long pos) throws IOException;

	/** The next byte, or -1 at the end. */
	int read() throws IOException;

	/** Reads up to len bytes; -1 at the end. */
	int read(byte[] b, int off, int len) throws IOException;

	/** All the data; the position moves to the end. */
	byte[] getBytes() throws IOException;
}
