package com.ibm.javart.util;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.DbcharItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.MbcharItem;
import com.ibm.javart.calls.bidi.BidiConversion;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Writes the Java values of the bean wrappers' array elements to a ByteStorage and reads them
 * back, in the byte layout of the item of the same EGL type, so that a program's parameter can
 * load what a wrapper stores:
 * <ul>
 * <li>BIGINT, INT, SMALLINT: binary, 8, 4 or 2 bytes; FLOAT, SMALLFLOAT: 8 or 4 bytes, IEEE or
 * host floats as the buffer says; BOOLEAN: one byte, 1 or 0.</li>
 * <li>CHAR: length bytes in the buffer's encoding, blank-padded; MBCHAR, DBCHAR: length bytes as
 * MbcharItem and DbcharItem write them; UNICODE: length characters of UTF-16, blank-padded; HEX:
 * length bytes, zero-padded. UTF-16 is big-endian unless the buffer's byte order is
 * little-endian.</li>
 * <li>STRING: its characters in UTF-16 as STRING items write them, no longer than the maximum
 * length when one is given; it is read from the number of bytes given.</li>
 * <li>DATE: 8 digit characters yyyyMMdd; TIME: 6 digit characters HHmmss; TIMESTAMP: one digit
 * character a pattern letter (y, M, d, H, m, s, f); MONTH and SECOND intervals: a sign character
 * (+ or -) and one digit character a pattern letter. Digit characters are ASCII or EBCDIC as the
 * buffer says. A null date or timestamp is all zeros and reads back as null.</li>
 * <li>NUM, NUMC, DECIMAL, PACF and BIN by length digits and layout type as NumericUtil lays them
 * out; BIN with decimals in 2, 4 or 8 bytes, scaled by the decimals.</li>
 * </ul>
 * A null value is stored as the type's empty value. The Program is used for error messages and
 * may be null.
 */
public class JavaWrapperUtil {

	// BIGINT, INT, SMALLINT, BOOLEAN, FLOAT, SMALLFLOAT

	public static void storeBigintInBuffer(Program program, ByteStorage buffer, Long value) {
		buffer.storeLong(value == null ? 0 : value.longValue());
	}

	public static Long loadBigintFromBuffer(Program program, ByteStorage buffer) {
		return Long.valueOf(buffer.loadLong());
	}

	public static void storeIntInBuffer(Program program, ByteStorage buffer, Integer value) {
		buffer.storeInt(value == null ? 0 : value.intValue());
	}

	public static Integer loadIntFromBuffer(Program program, ByteStorage buffer) {
		return Integer.valueOf(buffer.loadInt());
	}

	public static void storeSmallintInBuffer(Program program, ByteStorage buffer, Short value) {
		buffer.storeShort(value == null ? 0 : value.shortValue());
	}

	public static Short loadSmallintFromBuffer(Program program, ByteStorage buffer) {
		return Short.valueOf(buffer.loadShort());
	}

	public static void storeBooleanInBuffer(Program program, ByteStorage buffer, Boolean value) {
		buffer.storeByte(value != null && value.booleanValue() ? 1 : 0);
	}

	public static Boolean loadBooleanFromBuffer(Program program, ByteStorage buffer) {
		return Boolean.valueOf(buffer.loadByte() != 0);
	}

	public static void storeFloatInBuffer(Program program, ByteStorage buffer, Double value) {
		buffer.storeDouble(value == null ? 0 : value.doubleValue());
	}

	public static double loadFloatFromBuffer(Program program, ByteStorage buffer) {
		return buffer.loadDouble();
	}

	public static void storeSmallfloatInBuffer(Program program, ByteStorage buffer, Float value) {
		buffer.storeFloat(value == null ? 0 : value.floatValue());
	}

	public static float loadSmallfloatFromBuffer(Program program, ByteStorage buffer) {
		return buffer.loadFloat();
	}

	// CHAR, MBCHAR, DBCHAR, UNICODE, HEX, STRING

	public static void storeCharInBuffer(Program program, ByteStorage buffer, String value, int length) {
		byte[] bytes = encode(value == null ? "" : value, buffer.getEncoding());
		byte[] fitted = Arrays.copyOf(bytes, length);
		if (bytes.length < length) {
			Arrays.fill(fitted, bytes.length, length, buffer.isAscii() ? (byte)0x20 : (byte)0x40);
		}
		buffer.storeBytes(fitted);
	}

	public static String loadCharFromBuffer(Program program, ByteStorage buffer, int length) {
		byte[] bytes = new byte[length];
		buffer.loadBytes(bytes);
		try {
			return new String(bytes, buffer.getEncoding());
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	public static void storeMbcharInBuffer(Program program, ByteStorage buffer, String value, int length) {
		MbcharItem item = new MbcharItem("", -2, length, false, "M" + length + ";");
		item.setValue(value == null ? "" : value, program);
		item.storeInBuffer(buffer);
	}

	public static String loadMbcharFromBuffer(Program program, ByteStorage buffer, int length) {
		MbcharItem item = new MbcharItem("", -2, length, false, "M" + length + ";");
		item.loadFromBuffer(buffer, program);
		return item.getValueAsString();
	}

	/** length is the number of bytes, two a character. */
	public static void storeDbcharInBuffer(Program program, ByteStorage buffer, String value, int length) {
		DbcharItem item = new DbcharItem("", -2, length / 2, false, "D" + length / 2 + ";");
		item.setValue(value == null ? "" : value);
		item.storeInBuffer(buffer);
	}

	public static String loadDbcharFromBuffer(Program program, ByteStorage buffer, int length) {
		DbcharItem item = new DbcharItem("", -2, length / 2, false, "D" + length / 2 + ";");
		item.loadFromBuffer(buffer, program);
		return item.getValueAsString();
	}

	/** length is the number of characters. */
	public static void storeUnicodeInBuffer(Program program, ByteStorage buffer, String value, int length) {
		storeUtf16(buffer, value, length, ' ');
	}

	public static String loadUnicodeFromBuffer(Program program, ByteStorage buffer, int length) {
		return loadUtf16(buffer, length);
	}

	public static void storeHexInBuffer(Program program, ByteStorage buffer, byte[] value, int length) {
		buffer.storeBytes(Arrays.copyOf(value == null ? new byte[0] : value, length));
	}

	public static byte[] loadHexFromBuffer(Program program, ByteStorage buffer, int length) {
		byte[] bytes = new byte[length];
		buffer.loadBytes(bytes);
		return bytes;
	}

	/** maxLength, when greater than 0, is the most characters that are stored. */
	public static void storeStringInBuffer(Program program, ByteStorage buffer, String value, int maxLength) {
		String text = value == null ? "" : value;
		if (maxLength > 0 && text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		if (buffer.isBidi()) {
			text = BidiConversion.toRemoteOrder(text, buffer.getEncoding());
		}
		storeUtf16(buffer, text, text.length(), ' ');
	}

	/** Reads size bytes; maxLength, when greater than 0, is the most characters that are kept. */
	public static String loadStringFromBuffer(Program program, ByteStorage buffer, int size, int maxLength) {
		String text = loadUtf16(buffer, size / 2);
		if (size % 2 != 0) {
			buffer.loadByte();
		}
		if (buffer.isBidi()) {
			text = BidiConversion.toLocalOrder(text, buffer.getEncoding());
		}
		return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	// DATE, TIME, TIMESTAMP

	public static void storeDateInBuffer(Program program, ByteStorage buffer, Date value) {
		storeDateTime(buffer, value, "yyyyMMdd", 0);
	}

	public static Date loadDateFromBuffer(Program program, ByteStorage buffer) {
		Calendar calendar = loadDateTime(buffer, "yyyyMMdd");
		return calendar == null ? null : new Date(calendar.getTimeInMillis());
	}

	public static void storeTimeInBuffer(Program program, ByteStorage buffer, Time value) {
		storeDateTime(buffer, value, "HHmmss", 0);
	}

	public static Time loadTimeFromBuffer(Program program, ByteStorage buffer) {
		Calendar calendar = loadDateTime(buffer, "HHmmss");
		if (calendar == null) {
			calendar = DateTimeUtil.getNewCalendar();
			calendar.clear();
		}
		return new Time(calendar.getTimeInMillis());
	}

	public static void storeTimestampInBuffer(Program program, ByteStorage buffer, Timestamp value, String pattern) {
		storeDateTime(buffer, value, pattern, value == null ? 0 : value.getNanos());
	}

	public static Timestamp loadTimestampFromBuffer(Program program, ByteStorage buffer, String pattern)
			throws JavartException {
		int position = buffer.getPosition();
		Calendar calendar = loadDateTime(buffer, pattern);
		if (calendar == null) {
			if (!isZero(buffer, position, pattern.length())) {
				JavartUtil.throwDataFormatException(pattern, program);
			}
			return null;
		}
		Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
		timestamp.setNanos(fraction(buffer, position, pattern));
		return timestamp;
	}

	/** Writes each pattern letter's field as digit characters; a null value writes zeros. */
	private static void storeDateTime(ByteStorage buffer, java.util.Date value, String pattern, int nanos) {
		byte[] digits = new byte[pattern.length()];
		Calendar calendar = null;
		if (value != null) {
			calendar = DateTimeUtil.getNewCalendar();
			calendar.setTime(value);
		}
		for (int i = 0; i < pattern.length();) {
			char letter = pattern.charAt(i);
			int end = i;
			while (end < pattern.length() && pattern.charAt(end) == letter) {
				end++;
			}
			long field = calendar == null ? 0 : fieldValue(calendar, letter, end - i, nanos);
			NumericUtil.toDigitChars(field, digits, i, end - i);
			i = end;
		}
		storeDigitChars(buffer, digits);
	}

	private static long fieldValue(Calendar calendar, char letter, int count, int nanos) {
		switch (letter) {
			case 'y':
				return calendar.get(Calendar.YEAR);
			case 'M':
				return calendar.get(Calendar.MONTH) + 1;
			case 'd':
				return calendar.get(Calendar.DAY_OF_MONTH);
			case 'H':
				return calendar.get(Calendar.HOUR_OF_DAY);
			case 'm':
				return calendar.get(Calendar.MINUTE);
			case 's':
				return calendar.get(Calendar.SECOND);
			case 'f':
				return nanos / NumericUtil.tenToThe(Math.max(9 - count, 0)).longValue();
			default:
				return 0;
		}
	}

	/**
	 * Reads the fields of the pattern into a calendar (the fraction is left out), or null when
	 * the digits are all zero or not a valid date and time.
	 */
	private static Calendar loadDateTime(ByteStorage buffer, String pattern) {
		byte[] digits = loadDigitChars(buffer, pattern.length());
		Calendar calendar = DateTimeUtil.getNewCalendar();
		calendar.clear();
		calendar.setLenient(false);
		for (int i = 0; i < pattern.length();) {
			char letter = pattern.charAt(i);
			int end = i;
			while (end < pattern.length() && pattern.charAt(end) == letter) {
				end++;
			}
			long field = NumericUtil.fromDigitChars(digits, i, end - i);
			if (field < 0) {
				return null;
			}
			switch (letter) {
				case 'y':
					calendar.set(Calendar.YEAR, (int)field);
					break;
				case 'M':
					calendar.set(Calendar.MONTH, (int)field - 1);
					break;
				case 'd':
					calendar.set(Calendar.DAY_OF_MONTH, (int)field);
					break;
				case 'H':
					calendar.set(Calendar.HOUR_OF_DAY, (int)field);
					break;
				case 'm':
					calendar.set(Calendar.MINUTE, (int)field);
					break;
				case 's':
					calendar.set(Calendar.SECOND, (int)field);
					break;
				default:
					break;
			}
			i = end;
		}
		try {
			calendar.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return null;
		}
		return calendar;
	}

	private static int fraction(ByteStorage buffer, int position, String pattern) {
		int first = pattern.indexOf('f');
		if (first < 0) {
			return 0;
		}
		int count = pattern.lastIndexOf('f') - first + 1;
		byte[] digits = Arrays.copyOfRange(buffer.getBytes(), position + first, position + first + count);
		localDigits(digits, buffer);
		return (int)(NumericUtil.fromDigitChars(digits, 0, count) * NumericUtil.tenToThe(Math.max(9 - count, 0)).longValue());
	}

	private static boolean isZero(ByteStorage buffer, int position, int count) {
		byte[] digits = Arrays.copyOfRange(buffer.getBytes(), position, position + count);
		localDigits(digits, buffer);
		return NumericUtil.fromDigitChars(digits, 0, count) == 0;
	}

	// MONTH and SECOND intervals

	public static void storeMonthIntervalInBuffer(Program program, ByteStorage buffer, String value, String pattern)
			throws JavartException {
		storeInterval(program, buffer, value, pattern);
	}

	public static String loadMonthIntervalFromBuffer(Program program, ByteStorage buffer, String pattern)
			throws JavartException {
		return loadInterval(program, buffer, pattern);
	}

	public static void storeSecondIntervalInBuffer(Program program, ByteStorage buffer, String value, String pattern)
			throws JavartException {
		storeInterval(program, buffer, value, pattern);
	}

	public static String loadSecondIntervalFromBuffer(Program program, ByteStorage buffer, String pattern)
			throws JavartException {
		return loadInterval(program, buffer, pattern);
	}

	/**
	 * Writes the sign and the digits of an interval. The value is an optional sign and either all
	 * the pattern's digits, or one group of digits a pattern field, the groups apart by any other
	 * character (as in "-12-03" for yyyyMM).
	 */
	private static void storeInterval(Program program, ByteStorage buffer, String value, String pattern)
			throws JavartException {
		String text = value == null ? "" : value.trim();
		boolean negative = text.startsWith("-");
		if (negative || text.startsWith("+")) {
			text = text.substring(1);
		}
		StringBuilder digits = new StringBuilder(pattern.length());
		if (text.matches("[0-9]*") && (text.length() == pattern.length() || text.length() == 0)) {
			digits.append(text.length() == 0 ? zeros(pattern.length()) : text);
		} else {
			String[] groups = text.split("[^0-9]+");
			int group = 0;
			for (int i = 0; i < pattern.length();) {
				int end = i;
				while (end < pattern.length() && pattern.charAt(end) == pattern.charAt(i)) {
					end++;
				}
				if (group >= groups.length || groups[group].length() == 0 || groups[group].length() > end - i) {
					JavartUtil.throwDataFormatException(value, program);
				}
				digits.append(zeros(end - i - groups[group].length())).append(groups[group++]);
				i = end;
			}
			if (group != groups.length) {
				JavartUtil.throwDataFormatException(value, program);
			}
		}
		byte[] bytes = ("" + (negative ? '-' : '+') + digits).getBytes(StandardCharsets.ISO_8859_1);
		if (!buffer.isAscii()) {
			NumericUtil.convertDigitChars(bytes, 0, bytes.length, false);
		}
		buffer.storeBytes(bytes);
	}

	/** The interval as its digits, with a minus sign in front when it is negative. */
	private static String loadInterval(Program program, ByteStorage buffer, String pattern) throws JavartException {
		byte[] bytes = new byte[pattern.length() + 1];
		buffer.loadBytes(bytes);
		if (!buffer.isAscii()) {
			NumericUtil.convertDigitChars(bytes, 0, bytes.length, true);
		}
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		if (!text.substring(1).matches("[0-9]*") || (text.charAt(0) != '+' && text.charAt(0) != '-')) {
			JavartUtil.throwDataFormatException(pattern, program);
		}
		return text.charAt(0) == '-' ? text : text.substring(1);
	}

	// NUM, NUMC, DECIMAL, PACF, BIN

	public static void storeNumericDecInBuffer(Program program, ByteStorage buffer, Object value, int length,
			int decimals, byte type) throws JavartException {
		BigDecimal decimal = value == null ? BigDecimal.ZERO
			: value instanceof BigDecimal ? (BigDecimal)value : new BigDecimal(value.toString());
		storeFixed(program, buffer, decimal.setScale(decimals, RoundingMode.DOWN).unscaledValue(), length, type);
	}

	public static BigDecimal loadNumericDecFromBuffer(Program program, ByteStorage buffer, int length, int decimals,
			byte type) throws JavartException {
		return new BigDecimal(loadFixed(program, buffer, length, type), decimals);
	}

	public static void storeBigNumericInBuffer(Program program, ByteStorage buffer, BigInteger value, int length,
			byte type) throws JavartException {
		storeFixed(program, buffer, value == null ? BigInteger.ZERO : value, length, type);
	}

	public static BigInteger loadBigNumericFromBuffer(Program program, ByteStorage buffer, int length, byte type)
			throws JavartException {
		return loadFixed(program, buffer, length, type);
	}

	public static void storeNumericInBuffer(Program program, ByteStorage buffer, Long value, int length, byte type)
			throws JavartException {
		storeFixed(program, buffer, BigInteger.valueOf(value == null ? 0 : value.longValue()), length, type);
	}

	public static long loadNumericFromBuffer(Program program, ByteStorage buffer, int length, byte type)
			throws JavartException {
		return loadFixed(program, buffer, length, type).longValue();
	}

	public static void storeSmallNumericInBuffer(Program program, ByteStorage buffer, Object value, int length,
			byte type) throws JavartException {
		long number = value == null ? 0 : ((Number)value).longValue();
		storeFixed(program, buffer, BigInteger.valueOf(number), length, type);
	}

	public static int loadSmallNumericFromBuffer(Program program, ByteStorage buffer, int length, byte type)
			throws JavartException {
		return loadFixed(program, buffer, length, type).intValue();
	}

	/** BIN with decimals: the value times 10 to the decimals, in length (2, 4 or 8) bytes. */
	public static void storeBinDecInBuffer(Program program, ByteStorage buffer, Float value, int length, int decimals)
			throws JavartException {
		storeBinDecInBuffer(program, buffer, value == null ? null : Double.valueOf(value.toString()), length, decimals);
	}

	public static void storeBinDecInBuffer(Program program, ByteStorage buffer, Double value, int length, int decimals)
			throws JavartException {
		BigDecimal scaled = BigDecimal.valueOf(value == null ? 0 : value.doubleValue()).movePointRight(decimals)
			.setScale(0, RoundingMode.HALF_UP);
		long limit = length == 2 ? Short.MAX_VALUE : length == 4 ? Integer.MAX_VALUE : Long.MAX_VALUE;
		if (scaled.abs().compareTo(BigDecimal.valueOf(limit)) > 0) {
			JavartUtil.throwRuntimeException("EGL0045E", JavartUtil.errorMessage(program, "EGL0045E",
				new Object[] { value, "BIN(" + length + "," + decimals + ")" }), program);
		}
		storeBinary(buffer, scaled.longValue(), length);
	}

	public static double loadBinDecFromBuffer(Program program, ByteStorage buffer, int length, int decimals) {
		return BigDecimal.valueOf(loadBinary(buffer, length), decimals).doubleValue();
	}

	/** Writes an unscaled value of length digits in the layout of the type. */
	private static void storeFixed(Program program, ByteStorage buffer, BigInteger value, int length, byte type)
			throws JavartException {
		if (value.abs().compareTo(NumericUtil.tenToThe(length)) >= 0) {
			JavartUtil.throwRuntimeException("EGL0045E", JavartUtil.errorMessage(program, "EGL0045E",
				new Object[] { value, "NUM(" + length + ")" }), program);
		}
		int size = NumericUtil.getLengthInBytes(length, type);
		if (type == NumericUtil.BIN) {
			storeBinary(buffer, value.longValue(), size);
			return;
		}
		byte[] bytes = new byte[size];
		if (type == NumericUtil.NUM || type == NumericUtil.NUMC) {
			NumericUtil.toNum(value, bytes, 0, length,
				type == NumericUtil.NUM ? NumericUtil.LOCAL_POSITIVE_NUM_MASK : NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
				NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
			if (buffer.isAscii() != Platform.IS_ASCII) {
				NumericUtil.convertZoned(bytes, 0, length, buffer.isAscii(), type == NumericUtil.NUMC);
			}
		} else {
			NumericUtil.toDecimal(value, bytes, 0, length, size, type == NumericUtil.PACF ? (byte)0x0F : (byte)0x0C);
		}
		buffer.storeBytes(bytes);
	}

	private static BigInteger loadFixed(Program program, ByteStorage buffer, int length, byte type)
			throws JavartException {
		int size = NumericUtil.getLengthInBytes(length, type);
		if (type == NumericUtil.BIN) {
			return BigInteger.valueOf(loadBinary(buffer, size));
		}
		byte[] bytes = new byte[size];
		buffer.loadBytes(bytes);
		if (type == NumericUtil.NUM || type == NumericUtil.NUMC) {
			if (buffer.isAscii() != Platform.IS_ASCII) {
				NumericUtil.convertZoned(bytes, 0, length, Platform.IS_ASCII, type == NumericUtil.NUMC);
			}
			return NumericUtil.numToBigInteger(bytes, 0, length, NumericUtil.LOCAL_POSITIVE_NUM_MASK,
				NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, Platform.IS_ASCII, null,
				program);
		}
		return NumericUtil.decimalToBigInteger(bytes, 0, length, null, program);
	}

	private static void storeBinary(ByteStorage buffer, long value, int size) {
		if (size == 2) {
			buffer.storeShort((short)value);
		} else if (size == 4) {
			buffer.storeInt((int)value);
		} else {
			buffer.storeLong(value);
		}
	}

	private static long loadBinary(ByteStorage buffer, int size) {
		return size == 2 ? buffer.loadShort() : size == 4 ? buffer.loadInt() : buffer.loadLong();
	}

	// helpers

	private static byte[] encode(String text, String encoding) {
		try {
			return text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	private static void storeUtf16(ByteStorage buffer, String value, int count, char pad) {
		String text = value == null ? "" : value;
		boolean little = buffer.getByteOrder() == ByteStorage.LITTLE_ENDIAN;
		for (int i = 0; i < count; i++) {
			char ch = i < text.length() ? text.charAt(i) : pad;
			buffer.storeByte(little ? ch : ch >> 8);
			buffer.storeByte(little ? ch >> 8 : ch);
		}
	}

	private static String loadUtf16(ByteStorage buffer, int count) {
		boolean little = buffer.getByteOrder() == ByteStorage.LITTLE_ENDIAN;
		char[] chars = new char[count];
		for (int i = 0; i < count; i++) {
			int b1 = buffer.loadByte() & 0xFF;
			int b2 = buffer.loadByte() & 0xFF;
			chars[i] = (char)(little ? b2 << 8 | b1 : b1 << 8 | b2);
		}
		return new String(chars);
	}

	/** Stores digit characters of this platform in the buffer's character set. */
	private static void storeDigitChars(ByteStorage buffer, byte[] digits) {
		if (buffer.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(digits, 0, digits.length, buffer.isAscii());
		}
		buffer.storeBytes(digits);
	}

	/** Loads digit characters and gives them in this platform's character set. */
	private static byte[] loadDigitChars(ByteStorage buffer, int count) {
		byte[] digits = new byte[count];
		buffer.loadBytes(digits);
		localDigits(digits, buffer);
		return digits;
	}

	private static void localDigits(byte[] digits, ByteStorage buffer) {
		if (buffer.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(digits, 0, digits.length, Platform.IS_ASCII);
		}
	}

	private static String zeros(int count) {
		char[] zeros = new char[Math.max(count, 0)];
		Arrays.fill(zeros, '0');
		return new String(zeros);
	}
}
