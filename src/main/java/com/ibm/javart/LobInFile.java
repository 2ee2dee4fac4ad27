package com.ibm.javart;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An implementation of LobResource that writes to a file.
 */
public class LobInFile implements LobResource{
	private String fileName;
	private RandomAccessFile file;
	/**
	 * length and index mirror the file length and file pointer, kept in step by each write, read
	 * and seek.
	 */
	private long length;
	private long index;
	
	/**
	 * Constructs a LobInFile instance with the given file name.
	 * 
	 * @param fileName The full path to the file.
	 * @throws IOException Will be thrown if there was a problem creating the file
	 */
	public LobInFile(String fileName) throws IOException {
		this.fileName = fileName;
		this.file = new RandomAccessFile(fileName, "rw");
		this.length = file.length();
	}
	
	/**
	 * For subclasses. The setup(file, fileName) method must be called after the instance is created.
	 */
	protected LobInFile() {}
	
	/**
	 * Mode "rw" creates the file if missing and keeps any existing content, whose size becomes the
	 * length.
	 */
	protected void setup(File file, String fileName) throws IOException {
		this.fileName = fileName;
		this.file = new RandomAccessFile(file, "rw");
		this.length = this.file.length();
	}
	
	public void close() throws IOException {
		file.close();
		index = 0;
		length = 0;
	}

	public String getName() {
		return fileName;
	}
	
	public void truncateAll() throws IOException {
		file.setLength(0);
		length = 0;
		index = 0;
	}

	public void write(int b) throws IOException {
		file.write(b);
		// Writing before the end overwrites without growing the length. Example: at length 10 and
		// index 4, a 3-byte write leaves length 10 and index 7.
		if (index + 1 > length)
			length = index + 1;
		index++;
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
		if (index + len > length)
			length = index + len;
		index += len;
	}
	
	public void setLength(long length) throws IOException {
		file.setLength(length);
		this.length = length;
	}
	
	public long getLength() {
		return length;
	}

	public void seek(long pos) throws IOException {
		file.seek(pos);
		index = pos;
	}

	public int read() throws IOException {
		int result = file.read();
		if (result != -1)
			index++;
		return result;
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		int result = file.read(b, off, len);
		if (result > 0)
			index += result;
		return result;
	}

	public byte[] getBytes() throws IOException {
		// One array cannot hold more than Integer.MAX_VALUE bytes.
		if (length > Integer.MAX_VALUE) {
			throw new IOException("Lob data is too large");
		}
		// Reads from offset 0 regardless of the current position, which ends at the end.
		file.seek(0);
		byte[] result = new byte[(int) length];
		file.readFully(result);
		index = length;
		return result;
	}
}
