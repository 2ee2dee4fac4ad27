package com.ibm.javart.operations;

import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.math.BigInteger;

/**
 * Work on zoned decimal numbers straight in their bytes: one digit a byte in the low nibble, the
 * sign in the zone of the last byte (7 on ASCII, D on EBCDIC for negative). The mask is the
 * operand's type, "NUM" or "NUMC", which fixes its positive zone (3 on ASCII; F, or C for NUMC, on
 * EBCDIC). A digit above 9 or a last zone that is neither sign is a data format error.
 */
public class DecimalOperations {

	private DecimalOperations() {
	}

	/**
	 * Copies the number in src to dst followed by shift zero digits, so it gains shift decimal
	 * places; the sign moves to the new last byte. dstLength is srcLength + shift.
	 */
	public static void shiftLeft(byte[] dst, int dstOffset, int dstLength, byte[] src, int srcOffset, int srcLength,
			int shift) {
		System.arraycopy(src, srcOffset, dst, dstOffset, srcLength);
		if (shift <= 0) {
			return;
		}
		int last = dstOffset + srcLength - 1;
		int signZone = dst[last] & 0xF0;
		dst[last] = (byte)((Constants.ZERO_CHAR_BYTE & 0xF0) | (dst[last] & 0x0F));
		int end = dstOffset + dstLength;
		for (int i = last + 1; i < end; i++) {
			dst[i] = Constants.ZERO_CHAR_BYTE;
		}
		dst[end - 1] = (byte)(signZone | (dst[end - 1] & 0x0F));
	}

	public static boolean lessThan(Program program, byte[] bytes1, int offset1, int length1, String mask1,
			byte[] bytes2, int offset2, int length2, String mask2) throws JavartException {
		return toBigInteger(program, bytes1, offset1, length1, mask1)
				.compareTo(toBigInteger(program, bytes2, offset2, length2, mask2)) < 0;
	}

	public static boolean greaterThan(Program program, byte[] bytes1, int offset1, int length1, String mask1,
			byte[] bytes2, int offset2, int length2, String mask2) throws JavartException {
		return toBigInteger(program, bytes1, offset1, length1, mask1)
				.compareTo(toBigInteger(program, bytes2, offset2, length2, mask2)) > 0;
	}

	/** Equal in value: leading zeros and the two zeros +0 and -0 do not matter. */
	public static boolean equals(Program program, byte[] bytes1, int offset1, int length1, String mask1,
			byte[] bytes2, int offset2, int length2, String mask2) throws JavartException {
		return toBigInteger(program, bytes1, offset1, length1, mask1)
				.equals(toBigInteger(program, bytes2, offset2, length2, mask2));
	}

	private static BigInteger toBigInteger(Program program, byte[] bytes, int offset, int length, String mask)
			throws JavartException {
		if (length == 0) {
			return BigInteger.ZERO;
		}
		char[] digits = new char[length];
		for (int i = 0; i < length; i++) {
			int b = bytes[offset + i] & 0xFF;
			if ((b & 0x0F) > 9 || (i < length - 1 && b >> 4 != (Constants.ZERO_CHAR_BYTE & 0xF0) >> 4)) {
				JavartUtil.throwDataFormatException(mask, program);
			}
			digits[i] = (char)('0' + (b & 0x0F));
		}
		int zone = (bytes[offset + length - 1] & 0xF0) >> 4;
		int negative = Platform.IS_ASCII ? 0x7 : 0xD;
		int positive = Platform.IS_ASCII ? 0x3 : "NUMC".equals(mask) ? 0xC : 0xF;
		if (zone != negative && zone != positive) {
			JavartUtil.throwDataFormatException(mask, program);
		}
		BigInteger value = new BigInteger(new String(digits));
		return zone == negative ? value.negate() : value;
	}
}
