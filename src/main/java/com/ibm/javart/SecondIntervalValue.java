package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.NumericUtil;

/**
 * An INTERVAL of days to fractions of seconds, held as seconds and microseconds: a sign character
 * (+ or -), then the digits of the fields of the mask in order (days, hours, minutes, seconds,
 * fraction). The first field of the mask holds the whole quotient (e.g. 26 hours in an HHmmss
 * field); the fraction digits are the leading digits of the microseconds.
 */
public abstract class SecondIntervalValue extends BytesValue {

	private static final long serialVersionUID = 70L;

	protected int dayDigits;
	protected int hourDigits;
	protected int minuteDigits;
	protected int secondDigits;
	protected int fractionDigits;

	public SecondIntervalValue(String name, int nullStatus, int dayDigits, int hourDigits, int minuteDigits,
			int secondDigits, int fractionDigits, String signature) {
		super(name, nullStatus, signature);
		this.dayDigits = dayDigits;
		this.hourDigits = hourDigits;
		this.minuteDigits = minuteDigits;
		this.secondDigits = secondDigits;
		this.fractionDigits = fractionDigits;
	}

	public int getDayDigits() {
		return dayDigits;
	}

	public int getHourDigits() {
		return hourDigits;
	}

	public int getMinuteDigits() {
		return minuteDigits;
	}

	public int getSecondDigits() {
		return secondDigits;
	}

	public int getFractionDigits() {
		return fractionDigits;
	}

	private int[] counts() {
		return new int[] { dayDigits, hourDigits, minuteDigits, secondDigits };
	}

	private static final long[] UNITS = { 86400, 3600, 60, 1 };
	private static final long[] LIMITS = { Long.MAX_VALUE, 24, 60, 60 };

	/**
	 * The seconds (signed) and the microseconds (unsigned); a bad sign or digit gives a data
	 * format error.
	 */
	public long[] getValue(Program program) throws JavartException {
		byte[] data = data();
		int offset = dataOffset();
		byte sign = data[offset];
		int position = offset + 1;
		long seconds = 0;
		boolean valid = sign == Constants.PLUS_BYTE || sign == MonthIntervalValue.MINUS_BYTE;
		int[] counts = counts();
		for (int i = 0; i < 4; i++) {
			long field = NumericUtil.fromDigitChars(data, position, counts[i]);
			valid &= field >= 0;
			seconds += field * UNITS[i];
			position += counts[i];
		}
		long fraction = NumericUtil.fromDigitChars(data, position, fractionDigits);
		if (!valid || fraction < 0) {
			JavartUtil.throwDataFormatException(name(), program);
		}
		long micros = fraction * NumericUtil.tenToThe(6 - Math.min(fractionDigits, 6)).longValue();
		return new long[] { sign == MonthIntervalValue.MINUS_BYTE ? -seconds : seconds, micros };
	}

	/** Sets the value; the sign is that of the seconds, or of the microseconds when seconds is 0. */
	public void setValue(long seconds, int microseconds) {
		byte[] data = data();
		int offset = dataOffset();
		boolean negative = seconds < 0 || (seconds == 0 && microseconds < 0);
		long abs = Math.abs(seconds);
		data[offset] = negative ? MonthIntervalValue.MINUS_BYTE : Constants.PLUS_BYTE;
		int position = offset + 1;
		boolean leading = true;
		int[] counts = counts();
		for (int i = 0; i < 4; i++) {
			if (counts[i] > 0) {
				long field = abs / UNITS[i];
				NumericUtil.toDigitChars(leading ? field : field % LIMITS[i], data, position, counts[i]);
				leading = false;
				position += counts[i];
			}
		}
		long fraction = Math.abs(microseconds) / NumericUtil.tenToThe(6 - Math.min(fractionDigits, 6)).longValue();
		NumericUtil.toDigitChars(fraction, data, position, fractionDigits);
	}

	@Override
	protected void setEmptyBytes(byte[] data, int offset) {
		data[offset] = Constants.PLUS_BYTE;
		NumericUtil.toDigitChars(0, data, offset + 1, sizeInBytes() - 1);
	}

	@Override
	public int sizeInBytes() {
		return 1 + dayDigits + hourDigits + minuteDigits + secondDigits + fractionDigits;
	}

	@Override
	public byte getEglType() {
		return 20;
	}

	@Override
	public int getValueType() {
		return 23;
	}

	/** The sign and the digits, e.g. +260304 for 26 hours, 3 minutes and 4 seconds in HHmmss. */
	@Override
	public String toConcatString(Program program) throws JavartException {
		long[] value = getValue(program);
		StringBuilder text = new StringBuilder(value[0] < 0 ? "-" : "+");
		for (int i = 1; i < sizeInBytes(); i++) {
			text.append((char)('0' + ((data()[dataOffset() + i] & 0xFF) - (NumericUtil.LOCAL_ZERO_DIFF & 0xFF))));
		}
		return text.toString();
	}

	@Override
	protected void convertForBuffer(byte[] data, int offset, ByteStorage buffer) {
		if (buffer.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(data, offset, sizeInBytes(), buffer.isAscii());
		}
	}

	@Override
	protected void convertFromBuffer(byte[] data, int offset, ByteStorage buffer) {
		if (buffer.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(data, offset, sizeInBytes(), Platform.IS_ASCII);
		}
	}
}
