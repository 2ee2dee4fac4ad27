package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.NumericUtil;

import java.util.Calendar;

/**
 * A DATE: eight digit characters yyyyMMdd. Bytes that are not a valid date stay as they are and
 * give a data format error when the value is read.
 */
public abstract class DateValue extends BytesValue {

	private static final long serialVersionUID = 70L;

	public DateValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	/** The date at midnight in DateTimeUtil.DEFAULT_TIME_ZONE. */
	public Calendar getValue(Program program) throws JavartException {
		byte[] data = data();
		int offset = dataOffset();
		long year = NumericUtil.fromDigitChars(data, offset, 4);
		long month = NumericUtil.fromDigitChars(data, offset + 4, 2);
		long day = NumericUtil.fromDigitChars(data, offset + 6, 2);
		Calendar cal = DateTimeUtil.getNewCalendar();
		cal.clear();
		cal.setLenient(false);
		try {
			if (year < 1 || month < 1 || day < 1) {
				throw new IllegalArgumentException();
			}
			cal.set((int)year, (int)month - 1, (int)day);
			cal.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			JavartUtil.throwDataFormatException(name(), program);
		}
		return cal;
	}

	/** Sets the date part of the calendar. */
	public void setValue(Calendar cal) {
		byte[] data = data();
		int offset = dataOffset();
		NumericUtil.toDigitChars(cal.get(Calendar.YEAR), data, offset, 4);
		NumericUtil.toDigitChars(cal.get(Calendar.MONTH) + 1, data, offset + 4, 2);
		NumericUtil.toDigitChars(cal.get(Calendar.DAY_OF_MONTH), data, offset + 6, 2);
	}

	/** A new date is today. */
	@Override
	protected void setEmptyBytes(byte[] data, int offset) {
		Calendar now = DateTimeUtil.getNewCalendar();
		NumericUtil.toDigitChars(now.get(Calendar.YEAR) * 10000L + (now.get(Calendar.MONTH) + 1) * 100
				+ now.get(Calendar.DAY_OF_MONTH), data, offset, 8);
	}

	@Override
	public int sizeInBytes() {
		return 8;
	}

	@Override
	public byte getEglType() {
		return 16;
	}

	@Override
	public int getValueType() {
		return 17;
	}

	/** The date in the program's default date format. */
	@Override
	public String toConcatString(Program program) throws JavartException {
		Calendar cal = getValue(program);
		synchronized (DateTimeUtil.LOCK) {
			return DateTimeUtil.getDateFormat(program.egl__core__StrLib.defaultDateFormat.getValue()).format(cal.getTime());
		}
	}

	@Override
	protected void convertForBuffer(byte[] data, int offset, ByteStorage buffer) {
		if (buffer.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(data, offset, 8, buffer.isAscii());
		}
	}

	@Override
	protected void convertFromBuffer(byte[] data, int offset, ByteStorage buffer) {
		if (buffer.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertDigitChars(data, offset, 8, Platform.IS_ASCII);
		}
	}
}
