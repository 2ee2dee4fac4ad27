package com.ibm.vgj.cso;

import com.ibm.javart.ByteStorage;

/**
 * Converts 4-byte integers to and from bytes in a given byte order: ByteStorage.LITTLE_ENDIAN, or
 * else big-endian.
 */
public class CSOIntConverter {

	/** The int in the 4 bytes of data at off. */
	public static int intFrom4Bytes(byte[] data, int off, int byteOrder) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int b = data[off + (byteOrder == ByteStorage.LITTLE_ENDIAN ? 3 - i : i)] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}

	/** The 4 bytes of the int. */
	public static byte[] get4Bytes(int value, int byteOrder) {
		byte[] data = new byte[4];
		for (int i = 0; i < 4; i++) {
			int shift = (3 - i) * 8;
			data[byteOrder == ByteStorage.LITTLE_ENDIAN ? 3 - i : i] = (byte)(value >>> shift);
		}
		return data;
	}
}
