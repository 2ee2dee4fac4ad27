package com.ibm.javart.util;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.math.BigInteger;

/**
 * Reads and writes the decimal-digit layouts of the fixed-point types, and the digit characters
 * of dates, times and intervals.
 * <ul>
 * <li>NUM and NUMC (types 6 and 7): one zoned byte per digit. The digits carry the zone of the
 * character '0' (0x30 in ASCII, 0xF0 in EBCDIC); the last byte's zone is the sign: 0x3/0xF for a
 * positive NUM, 0x3/0xC for a positive NUMC, 0x7/0xD for a negative value.</li>
 * <li>DECIMAL and PACF (types 8 and 9): packed, two digits a byte, length/2+1 bytes, the last
 * nibble the sign: C (F for PACF) positive, D negative.</li>
 * <li>BIN (type 5): 2, 4 or 8 bytes of big-endian binary for up to 4, 9 or 18 digits.</li>
 * </ul>
 * The length passed to the readers and writers is the number of digits.
 */
public class NumericUtil {

	/** The types of the fixed-point layouts. */
	public static final byte BIN = 5;
	public static final byte NUM = 6;
	public static final byte NUMC = 7;
	public static final byte PACF = 9;

	/** The zone of the last byte of a positive NUM on this platform. */
	public static final byte LOCAL_POSITIVE_NUM_MASK = Platform.IS_ASCII ? (byte)0x30 : (byte)0xF0;
	/** The zone of the last byte of a positive NUMC on this platform. */
	public static final byte LOCAL_POSITIVE_NUMC_MASK = Platform.IS_ASCII ? (byte)0x30 : (byte)0xC0;
	/** The zone of the last byte of a negative NUM or NUMC on this platform. */
	public static final byte LOCAL_NEGATIVE_NUM_NUMC_MASK = Platform.IS_ASCII ? (byte)0x70 : (byte)0xD0;
	/** The code of the character '0' on this platform: a digit character minus it is the digit. */
	public static final byte LOCAL_ZERO_DIFF = Platform.IS_ASCII ? (byte)0x30 : (byte)0xF0;

	private static final BigInteger[] TENS = new BigInteger[40];
	static {
		TENS[0] = BigInteger.ONE;
		for (int i = 1; i < TENS.length; i++) {
			TENS[i] = TENS[i - 1].multiply(BigInteger.TEN);
		}
	}

	/** The number of bytes of a field of length digits in the layout of the type. */
	public static int getLengthInBytes(int length, byte type) {
		switch (type) {
			case NUM:
			case NUMC:
				return length;
			case BIN:
				return length < 5 ? 2 : length < 10 ? 4 : 8;
			default:
				return length / 2 + 1;
		}
	}

	/** 10 to the power n. */
	public static BigInteger tenToThe(int n) {
		return n < TENS.length ? TENS[n] : BigInteger.TEN.pow(n);
	}

	/**
	 * The value of a zoned field. The masks give the accepted zones of the last byte; any other
	 * byte must be a digit character. A bad byte gives a data format error naming the item.
	 */
	public static BigInteger numToBigInteger(byte[] bytes, int offset, int length, byte positiveNumMask,
			byte positiveNumcMask, byte negativeMask, boolean isAscii, Value item, Program program)
			throws JavartException {
		if (length > 18) {
			StringBuilder digits = new StringBuilder(length + 1);
			boolean negative = readZoned(bytes, offset, length, positiveNumMask, positiveNumcMask, negativeMask,
					isAscii, item, program, digits);
			BigInteger value = new BigInteger(digits.toString());
			return negative ? value.negate() : value;
		}
		return BigInteger.valueOf(numToLong(bytes, offset, length, positiveNumMask, positiveNumcMask, negativeMask,
				isAscii, item, program));
	}

	public static long numToLong(byte[] bytes, int offset, int length, byte positiveNumMask, byte positiveNumcMask,
			byte negativeMask, boolean isAscii, Value item, Program program) throws JavartException {
		if (length > 18) {
			return numToBigInteger(bytes, offset, length, positiveNumMask, positiveNumcMask, negativeMask, isAscii,
					item, program).longValue();
		}
		StringBuilder digits = new StringBuilder(length);
		boolean negative = readZoned(bytes, offset, length, positiveNumMask, positiveNumcMask, negativeMask, isAscii,
				item, program, digits);
		long value = 0;
		for (int i = 0; i < digits.length(); i++) {
			value = value * 10 + (digits.charAt(i) - '0');
		}
		return negative ? -value : value;
	}

	public static int numToInt(byte[] bytes, int offset, int length, byte positiveNumMask, byte positiveNumcMask,
			byte negativeMask, boolean isAscii, Value item, Program program) throws JavartException {
		return (int)numToLong(bytes, offset, length, positiveNumMask, positiveNumcMask, negativeMask, isAscii, item,
				program);
	}

	/** Appends the digits of a zoned field and returns true when its sign is negative. */
	private static boolean readZoned(byte[] bytes, int offset, int length, byte positiveNumMask, byte positiveNumcMask,
			byte negativeMask, boolean isAscii, Value item, Program program, StringBuilder digits)
			throws JavartException {
		int zone = isAscii ? 0x30 : 0xF0;
		boolean negative = false;
		for (int i = 0; i < length; i++) {
			int b = bytes[offset + i] & 0xFF;
			int digit = b & 0x0F;
			int bZone = b & 0xF0;
			boolean valid = digit <= 9;
			if (i < length - 1) {
				valid &= bZone == zone;
			} else if (bZone == (negativeMask & 0xF0)) {
				negative = true;
			} else {
				valid &= bZone == zone || bZone == (positiveNumMask & 0xF0) || bZone == (positiveNumcMask & 0xF0);
			}
			if (!valid) {
				JavartUtil.throwDataFormatException(item == null ? "" : item.name(), program);
			}
			digits.append((char)('0' + digit));
		}
		return negative;
	}

	/** The value of a packed field of length digits. */
	public static BigInteger decimalToBigInteger(byte[] bytes, int offset, int length, Value item, Program program)
			throws JavartException {
		int numBytes = length / 2 + 1;
		if (length > 18) {
			StringBuilder digits = new StringBuilder(numBytes * 2);
			boolean negative = readPacked(bytes, offset, numBytes, item, program, digits);
			BigInteger value = new BigInteger(digits.toString());
			return negative ? value.negate() : value;
		}
		return BigInteger.valueOf(decimalToLong(bytes, offset, length, item, program));
	}

	public static long decimalToLong(byte[] bytes, int offset, int length, Value item, Program program)
			throws JavartException {
		if (length > 18) {
			return decimalToBigInteger(bytes, offset, length, item, program).longValue();
		}
		StringBuilder digits = new StringBuilder(length + 1);
		boolean negative = readPacked(bytes, offset, length / 2 + 1, item, program, digits);
		long value = 0;
		for (int i = 0; i < digits.length(); i++) {
			value = value * 10 + (digits.charAt(i) - '0');
		}
		return negative ? -value : value;
	}

	public static int decimalToInt(byte[] bytes, int offset, int length, Value item, Program program)
			throws JavartException {
		return (int)decimalToLong(bytes, offset, length, item, program);
	}

	private static boolean readPacked(byte[] bytes, int offset, int numBytes, Value item, Program program,
			StringBuilder digits) throws JavartException {
		for (int i = 0; i < numBytes; i++) {
			int b = bytes[offset + i] & 0xFF;
			int high = b >> 4;
			int low = b & 0x0F;
			if (high > 9 || (i < numBytes - 1 && low > 9) || (i == numBytes - 1 && low < 10)) {
				JavartUtil.throwDataFormatException(item == null ? "" : item.name(), program);
			}
			digits.append((char)('0' + high));
			if (i < numBytes - 1) {
				digits.append((char)('0' + low));
			}
		}
		int sign = bytes[offset + numBytes - 1] & 0x0F;
		return sign == 0x0D || sign == 0x0B;
	}

	/**
	 * Writes the value as a zoned field of length digits; higher digits are cut. The masks are the
	 * zones of the last byte, zeroDiff the code of the character '0'.
	 */
	public static void toNum(BigInteger value, byte[] bytes, int offset, int length, byte positiveMask,
			byte negativeMask, byte zeroDiff) {
		boolean negative = value.signum() < 0;
		String digits = value.abs().mod(tenToThe(length)).toString();
		writeZoned(digits, negative, bytes, offset, length, positiveMask, negativeMask, zeroDiff);
	}

	public static void toNum(long value, byte[] bytes, int offset, int length, byte positiveMask, byte negativeMask,
			byte zeroDiff) {
		if (length > 18 || value == Long.MIN_VALUE) {
			toNum(BigInteger.valueOf(value), bytes, offset, length, positiveMask, negativeMask, zeroDiff);
			return;
		}
		boolean negative = value < 0;
		long abs = Math.abs(value);
		for (int i = length - 1; i >= 0; i--) {
			bytes[offset + i] = (byte)(zeroDiff + (int)(abs % 10));
			abs /= 10;
		}
		setZonedSign(negative, bytes, offset + length - 1, positiveMask, negativeMask);
	}

	private static void writeZoned(String digits, boolean negative, byte[] bytes, int offset, int length,
			byte positiveMask, byte negativeMask, byte zeroDiff) {
		int pad = length - digits.length();
		for (int i = 0; i < length; i++) {
			int digit = i < pad ? 0 : digits.charAt(i - pad) - '0';
			bytes[offset + i] = (byte)(zeroDiff + digit);
		}
		setZonedSign(negative, bytes, offset + length - 1, positiveMask, negativeMask);
	}

	private static void setZonedSign(boolean negative, byte[] bytes, int last, byte positiveMask, byte negativeMask) {
		int zone = (negative ? negativeMask : positiveMask) & 0xF0;
		bytes[last] = (byte)(zone | (bytes[last] & 0x0F));
	}

	/**
	 * Writes the value as a packed field of length digits in lengthInBytes bytes; higher digits
	 * are cut. sign is the positive sign nibble (12 for C, 15 for F); a negative value gets D.
	 */
	public static void toDecimal(BigInteger value, byte[] bytes, int offset, int length, int lengthInBytes, byte sign) {
		boolean negative = value.signum() < 0;
		writePacked(value.abs().mod(tenToThe(length)).toString(), negative, bytes, offset, lengthInBytes, sign);
	}

	public static void toDecimal(long value, byte[] bytes, int offset, int length, int lengthInBytes, byte sign) {
		toDecimal(BigInteger.valueOf(value), bytes, offset, length, lengthInBytes, sign);
	}

	private static void writePacked(String digits, boolean negative, byte[] bytes, int offset, int lengthInBytes,
			byte sign) {
		int nibbles = lengthInBytes * 2 - 1;
		int pad = nibbles - digits.length();
		for (int i = 0; i < lengthInBytes; i++) {
			int n = i * 2;
			int high = n < pad ? 0 : digits.charAt(n - pad) - '0';
			int low;
			if (i == lengthInBytes - 1) {
				low = negative ? 0x0D : sign & 0x0F;
			} else {
				low = n + 1 < pad ? 0 : digits.charAt(n + 1 - pad) - '0';
			}
			bytes[offset + i] = (byte)(high << 4 | low);
		}
	}

	/**
	 * Converts a zoned field between the ASCII and the EBCDIC character sets, keeping the digits
	 * and the sign; numc tells which positive zone the last byte gets.
	 */
	public static void convertZoned(byte[] bytes, int offset, int length, boolean toAscii, boolean numc) {
		for (int i = 0; i < length; i++) {
			int b = bytes[offset + i] & 0xFF;
			int digit = b & 0x0F;
			int zone;
			if (i < length - 1) {
				zone = toAscii ? 0x30 : 0xF0;
			} else {
				int from = b & 0xF0;
				boolean negative = from == 0x70 || from == 0xD0 || from == 0xB0;
				zone = negative ? (toAscii ? 0x70 : 0xD0) : toAscii ? 0x30 : numc ? 0xC0 : 0xF0;
			}
			bytes[offset + i] = (byte)(zone | digit);
		}
	}

	/**
	 * Converts characters between the ASCII and the EBCDIC character sets: the digits, the blank
	 * and the signs + and -, the characters of the date, time and interval layouts.
	 */
	public static void convertDigitChars(byte[] bytes, int offset, int length, boolean toAscii) {
		for (int i = offset; i < offset + length; i++) {
			int b = bytes[i] & 0xFF;
			if (toAscii) {
				bytes[i] = (byte)(b >= 0xF0 && b <= 0xF9 ? b - 0xC0 : b == 0x4E ? '+' : b == 0x60 ? '-' : b == 0x40 ? ' ' : b);
			} else {
				bytes[i] = (byte)(b >= 0x30 && b <= 0x39 ? b + 0xC0 : b == '+' ? 0x4E : b == '-' ? 0x60 : b == ' ' ? 0x40 : b);
			}
		}
	}

	/** Writes the low digits of a non-negative value as count digit characters of this platform. */
	public static void toDigitChars(long value, byte[] bytes, int offset, int count) {
		for (int i = offset + count - 1; i >= offset; i--) {
			bytes[i] = (byte)(LOCAL_ZERO_DIFF + (int)(value % 10));
			value /= 10;
		}
	}

	/** The value of count digit characters of this platform, or -1 when one is not a digit. */
	public static long fromDigitChars(byte[] bytes, int offset, int count) {
		long value = 0;
		for (int i = offset; i < offset + count; i++) {
			int digit = (bytes[i] & 0xFF) - (LOCAL_ZERO_DIFF & 0xFF);
			if (digit < 0 || digit > 9) {
				return -1;
			}
			value = value * 10 + digit;
		}
		return value;
	}
}
