package com.ibm.javart;

import com.ibm.javart.resources.Platform;

import java.util.Arrays;

/**
 * Byte constants in the platform's encoding.
 */
public class Constants {

	public static final byte BLANK_BYTE = Platform.IS_ASCII ? (byte)0x20 : (byte)0x40;
	public static final byte ZERO_CHAR_BYTE = Platform.IS_ASCII ? (byte)0x30 : (byte)0xF0;
	public static final byte PLUS_BYTE = Platform.IS_ASCII ? (byte)0x2B : (byte)0x4E;

	public static final byte[] HUNDRED_BLANK_BYTES = filled(100, BLANK_BYTE);
	public static final byte[] HUNDRED_ZERO_BYTES = new byte[100];
	public static final byte[] HUNDRED_ZERO_CHAR_BYTES = filled(100, ZERO_CHAR_BYTE);
	/** Fifty double-byte blanks: 0x8140 in the ASCII code pages, 0x4040 in EBCDIC. */
	public static final byte[] FIFTY_DBCS_BLANK_BYTES = dbcsBlanks(Platform.IS_ASCII);

	private static byte[] filled(int length, byte b) {
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, b);
		return bytes;
	}

	/** Fifty double-byte blanks of the ASCII or the EBCDIC code pages. */
	static byte[] dbcsBlanks(boolean ascii) {
		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i += 2) {
			bytes[i] = ascii ? (byte)0x81 : (byte)0x40;
			bytes[i + 1] = (byte)0x40;
		}
		return bytes;
	}
}
