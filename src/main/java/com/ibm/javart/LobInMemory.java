/*
 * Keeps LOB bytes in a growable byte array with a single cursor shared by reads, writes and seeks.
 * length marks the valid data and may be shorter than the array. Writes past the end grow the
 * array. seek may place the cursor beyond length, where reads return -1.
 */
package com.ibm.javart;

import java.io.IOException;
import java.io.Serializable;

public class LobInMemory implements LobResource, Cloneable, Serializable {
	private static final long serialVersionUID = 70L;
	
	private byte[] memory;
	private int index, length;
	
	public LobInMemory() {
		memory = new byte[0];
	}

	public void close() {
		memory = new byte[0];
		index = 0;
		length = 0;
	}

	public String getName() {
		return "memory";
	}
	
	public void truncateAll() {
		memory = new byte[0];
		index = 0;
		length = 0;
	}

	public void write(int b) throws IOException {
		if (index == Integer.MAX_VALUE) {
			throw new IOException();
		}
		// Grows when the cursor reaches the end of the array. The new size is index plus max(512,
		// twice the old size), so an empty array at index 0 grows to 512.
		if (memory.length <= index) {
			int newLength = Math.max(512, memory.length * 2);
			byte[] newMemory;
			newMemory = new byte[index + newLength];
			System.arraycopy(memory, 0, newMemory, 0, memory.length);
			memory = newMemory;
		}
		if (index + 1 > length)
			length = index + 1;
		memory[index++] = (byte) b;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		// A negative sum means index + len overflowed int.
		if (index + len < 0) {
			throw new IOException();
		}
		if (memory.length < index + len) {
			// The new size is index plus the larger of (bytes needed + 1) and double the old size.
			int newLength = Math.max(index + len + 1, memory.length * 2);
			byte[] newMemory;
			newMemory = new byte[index + newLength];
			System.arraycopy(memory, 0, newMemory, 0, memory.length);
			memory = newMemory;
		}
		if (index + len > length)
			length = index + len;
		System.arraycopy(b, off, memory, index, len);
		index += len;
	}
	
	/**
	 * Shrinking discards bytes past the new length and pulls the cursor back; growing pads with
	 * zero bytes.
	 */
	public void setLength(long length) throws IOException {
		if (this.length == length)
			return;
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new IOException();
		}
		try {
			this.length = (int) length;
			byte[] newMemory = new byte[this.length];
			System.arraycopy(memory, 0, newMemory, 0, Math.min(memory.length, this.length));
			memory = newMemory;
			if (index > this.length)
				index = this.length;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public long getLength() {
		return length;
	}

	public void seek(long pos) throws IOException {
		if (pos < 0 || pos > Integer.MAX_VALUE) {
			throw new IOException();
		}
		index = (int) pos;
	}

	public int read() throws IOException {
		if (length > index) {
			if (index + 1 < 0) {
				throw new IOException();
			}
			// Masks to 0..255 so a data byte is never confused with the -1 end marker.
			return memory[index++] & 0xFF;
		} else
			return -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (length > index) {
			// May return fewer than len bytes near the end; returns -1 only when the cursor is at
			// or past length.
			int toRead = Math.min(len, length - index);
			System.arraycopy(memory, index, b, off, toRead);
			index += toRead;
			return toRead;
		} else
			return -1;
	}

	public byte[] getBytes() {
		// Leaves the cursor at the end of the data after copying everything from offset 0.
		index = length;
		byte[] result = new byte[length];
		System.arraycopy(memory, 0, result, 0, length);
		return result;
	}
	
	public Object clone() throws CloneNotSupportedException {
		LobInMemory o = (LobInMemory) super.clone();
		// The array is copied so the clone and the original do not share storage.
		o.memory = memory.clone();
		return o;
	}
}
