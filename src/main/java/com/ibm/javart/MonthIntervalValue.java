package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.NumericUtil;

/**
 * An INTERVAL of years and months, held as a number of months: a sign character (+ or -), then
 * yearDigits digits of years and monthDigits digits of months. When only one of the two is in the
 * mask it holds the whole value; digits beyond the field are cut.
 */
public abstract class MonthIntervalValue extends BytesValue {

	private static final long serialVersionUID = 70L;

	static final byte MINUS_BYTE = Platform.IS_ASCII ? (byte)0x2D : (byte)0x60;

	protected int yearDigits;
	protected int monthDigits;
	/** The largest number of months the field holds. */
	protected long maxValue;

	public MonthIntervalValue(String name, int nullStatus, int yearDigits, int monthDigits, long maxValue,
			String signature) {
		super(name, nullStatus, signature);
		this.yearDigits = yearDigits;
		this.monthDigits = monthDigits;
		this.maxValue = maxValue;
	}

	public int getYearDigits() {
		return yearDigits;
	}

	public int getMonthDigits() {
		return monthDigits;
	}

	/** The number of months; a bad sign or digit gives a data format error. */
	public long getValue(Program program) throws JavartException {
		byte[] data = data();
		int offset = dataOffset();
		byte sign = data[offset];
		long years = NumericUtil.fromDigitChars(data, offset + 1, yearDigits);
		long months = NumericUtil.fromDigitChars(data, offset + 1 + yearDigits, monthDigits);
		if ((sign != Constants.PLUS_BYTE && sign != MINUS_BYTE) || years < 0 || months < 0) {
			JavartUtil.throwDataFormatException(name(), program);
		}
		long value = years * 12 + months;
		return sign == MINUS_BYTE ? -value : value;
	}

	public void setValue(long months) {
		byte[] data = data();
		int offset = dataOffset();
		long abs = Math.abs(months);
		data[offset] = months < 0 ? MINUS_BYTE : Constants.PLUS_BYTE;
		long years = yearDigits == 0 && monthDigits > 0 ? 0 : abs / 12;
		long rest = monthDigits == 0 ? 0 : yearDigits == 0 ? abs : abs % 12;
		NumericUtil.toDigitChars(years, data, offset + 1, yearDigits);
		NumericUtil.toDigitChars(rest, data, offset + 1 + yearDigits, monthDigits);
	}

	@Override
	protected void setEmptyBytes(byte[] data, int offset) {
		data[offset] = Constants.PLUS_BYTE;
		NumericUtil.toDigitChars(0, data, offset + 1, yearDigits + monthDigits);
	}

	@Override
	public int sizeInBytes() {
		return 1 + yearDigits + monthDigits;
	}

	@Override
	public byte getEglType() {
		return 19;
	}

	@Override
	public int getValueType() {
		return 20;
	}

	/** The sign and the digits, e.g. -000102 for minus 14 months in a yyyyMM field. */
	@Override
	public String toConcatString(Program program) throws JavartException {
		long value = getValue(program);
		StringBuilder text = new StringBuilder(value < 0 ? "-" : "+");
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
