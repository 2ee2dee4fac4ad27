package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartDateFormat;
import com.ibm.javart.util.JavartUtil;

import java.util.Calendar;

/**
 * A TIMESTAMP with the fields of its pattern, e.g. yyyyMMddHHmmssffffff: y year, M month, d day,
 * H hour, m minute, s second, f (or S) the digits of the fraction of the second. In a buffer it is
 * one digit character a pattern letter, 0x30-based in ASCII and 0xF0-based in EBCDIC. Bytes that
 * do not load as a valid timestamp stay raw in shadow and are written back unchanged; reading the
 * value then gives a data format error.
 */
public abstract class TimestampValue extends Value {

	private static final long serialVersionUID = 70L;

	/** The value; items serialize it themselves. */
	protected transient TimestampData data;
	/** The raw bytes of an invalid load, or null. */
	protected byte[] shadow;
	/** The layout: one letter a digit. */
	protected String pattern;
	/** The digits of the fields down to the seconds. */
	protected int numPrimaryDigits;
	/** The digits of the fraction of a second. */
	protected int numExtraDigits;
	/** The microseconds that the first fraction digit stands for, 100000 for tenths. */
	protected int firstExtraDigitValue;

	/** A timestamp that starts at the current time. */
	public TimestampValue(String name, int nullStatus, int numPrimaryDigits, int numExtraDigits,
			int firstExtraDigitValue, String defaultPattern, String signature) {
		super(name, nullStatus, signature);
		init(numPrimaryDigits, numExtraDigits, firstExtraDigitValue, defaultPattern);
		Calendar now = DateTimeUtil.getNewCalendar();
		int micros = now.get(Calendar.MILLISECOND) * 1000;
		now.set(Calendar.MILLISECOND, 0);
		data = new TimestampData(now, micros);
	}

	/** A timestamp that starts at the calendar's second and tsNanoseconds nanoseconds. */
	public TimestampValue(String name, int nullStatus, int numPrimaryDigits, int numExtraDigits,
			int firstExtraDigitValue, String defaultPattern, Calendar tsCal, int tsNanoseconds, String signature) {
		super(name, nullStatus, signature);
		init(numPrimaryDigits, numExtraDigits, firstExtraDigitValue, defaultPattern);
		Calendar cal = (Calendar)tsCal.clone();
		cal.set(Calendar.MILLISECOND, 0);
		data = new TimestampData(cal, tsNanoseconds / 1000);
	}

	private void init(int numPrimaryDigits, int numExtraDigits, int firstExtraDigitValue, String defaultPattern) {
		this.numPrimaryDigits = numPrimaryDigits;
		this.numExtraDigits = numExtraDigits;
		this.firstExtraDigitValue = firstExtraDigitValue > 0 ? firstExtraDigitValue : 100000;
		this.pattern = defaultPattern;
	}

	public TimestampData getValue(Program program) throws JavartException {
		if (shadow != null) {
			JavartUtil.throwDataFormatException(name(), program);
		}
		return data;
	}

	/** Sets the value to the calendar's second and the microseconds. */
	public void setValue(Calendar cal, int microseconds) {
		data = new TimestampData((Calendar)cal.clone(), microseconds);
		shadow = null;
	}

	public String getPattern() {
		return pattern;
	}

	@Override
	public int sizeInBytes() {
		return pattern.length();
	}

	@Override
	public byte getEglType() {
		return 17;
	}

	@Override
	public int getValueType() {
		return 19;
	}

	/** The timestamp in the program's default timestamp format. */
	@Override
	public String toConcatString(Program program) throws JavartException {
		TimestampData value = getValue(program);
		synchronized (DateTimeUtil.LOCK) {
			JavartDateFormat format = DateTimeUtil.getDateFormat(program.egl__core__StrLib.defaultTimeStampFormat.getValue());
			format.setMicrosecond(value.microseconds);
			return format.format(value.calendar.getTime());
		}
	}

	public void storeInBuffer(ByteStorage buffer) {
		if (shadow != null) {
			buffer.storeBytes(shadow);
			return;
		}
		int position = buffer.getPosition();
		buffer.ensureCapacity(position + sizeInBytes());
		toDigits(data, pattern, buffer.getBytes(), position, buffer.isAscii() ? 0x30 : 0xF0);
		buffer.setPosition(position + sizeInBytes());
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		byte[] raw = new byte[sizeInBytes()];
		buffer.loadBytes(raw);
		TimestampData loaded = fromDigits(raw, 0, pattern, buffer.isAscii() ? 0x30 : 0xF0);
		if (loaded == null) {
			shadow = raw;
		} else {
			data = loaded;
			shadow = null;
		}
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		TimestampValue copy = (TimestampValue)super.clone();
		if (data != null) {
			copy.data = (TimestampData)data.clone();
		}
		return copy;
	}

	/** Writes one digit a pattern letter, each digit plus zero (0x30 or 0xF0). */
	protected static void toDigits(TimestampData value, String pattern, byte[] bytes, int offset, int zero) {
		Calendar cal = value.calendar;
		int i = 0;
		while (i < pattern.length()) {
			char letter = pattern.charAt(i);
			int end = i;
			while (end < pattern.length() && pattern.charAt(end) == letter) {
				end++;
			}
			int count = end - i;
			long field;
			if (letter == 'f' || letter == 'S') {
				// the leading digits of the microseconds
				field = value.microseconds / (long)Math.pow(10, Math.max(0, 6 - count));
			} else {
				field = cal.get(calendarField(letter)) + (letter == 'M' ? 1 : 0);
			}
			for (int j = end - 1; j >= i; j--) {
				bytes[offset + j] = (byte)(zero + (int)(field % 10));
				field /= 10;
			}
			i = end;
		}
	}

	/** The value of the digits, or null when a digit or a field is not valid. */
	protected static TimestampData fromDigits(byte[] bytes, int offset, String pattern, int zero) {
		Calendar cal = DateTimeUtil.getNewCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		// fields after the pattern's last one start at their minimum
		boolean seen = false;
		for (char letter : "yMdHms".toCharArray()) {
			if (pattern.indexOf(letter) >= 0) {
				seen = true;
			} else if (seen) {
				cal.set(calendarField(letter), letter == 'd' ? 1 : 0);
			}
		}
		cal.setLenient(false);
		int micros = 0;
		int i = 0;
		while (i < pattern.length()) {
			char letter = pattern.charAt(i);
			int end = i;
			while (end < pattern.length() && pattern.charAt(end) == letter) {
				end++;
			}
			int field = 0;
			for (int j = i; j < end; j++) {
				int digit = (bytes[offset + j] & 0xFF) - zero;
				if (digit < 0 || digit > 9) {
					return null;
				}
				field = field * 10 + digit;
			}
			if (letter == 'f' || letter == 'S') {
				micros = field * (int)Math.pow(10, Math.max(0, 6 - (end - i)));
			} else {
				cal.set(calendarField(letter), field - (letter == 'M' ? 1 : 0));
			}
			i = end;
		}
		try {
			cal.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return null;
		}
		cal.setLenient(true);
		return new TimestampData(cal, micros);
	}

	private static int calendarField(char letter) {
		switch (letter) {
			case 'y':
				return Calendar.YEAR;
			case 'M':
				return Calendar.MONTH;
			case 'd':
				return Calendar.DAY_OF_MONTH;
			case 'H':
				return Calendar.HOUR_OF_DAY;
			case 'm':
				return Calendar.MINUTE;
			default:
				return Calendar.SECOND;
		}
	}
}
