package com.ibm.javart.faces.convert.output;

import com.ibm.javart.faces.convert.input.InputConversionUtility;
import com.ibm.javart.faces.format.CharItemEdit;
import com.ibm.javart.faces.format.DateItemEdit;
import com.ibm.javart.faces.format.NumericItemEdit;
import com.ibm.javart.faces.format.TimeItemEdit;
import com.ibm.javart.faces.format.TimeStampItemEdit;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartDateFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Turns the value of a handler field into the text its page field shows under the field's
 * edit, the text that InputConversionUtility reads back: characters without their trailing
 * blanks; numbers with the field's decimal places, thousands separators and currency symbol as
 * the edit says; dates, times and timestamps (java.util.Date or Calendar) in the edit's
 * pattern, else the program's default. Other values show their own text.
 */
public class OutputConversionUtility {

	private OutputConversionUtility() {
	}

	public static String convertCharacterToString(Object value, CharItemEdit edit) {
		String text = value == null ? "" : value.toString();
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == ' ') {
			end--;
		}
		return text.substring(0, end);
	}

	public static String convertNumericToString(Object value, NumericItemEdit edit) {
		BigDecimal number;
		if (value instanceof BigDecimal) {
			number = (BigDecimal)value;
		} else if (value instanceof Number) {
			number = new BigDecimal(value.toString());
		} else {
			return String.valueOf(value);
		}
		number = number.setScale(edit.getDecimals(), RoundingMode.DOWN);
		String digits = number.abs().toPlainString();
		if (edit.isNumericSeparator()) {
			int point = digits.indexOf(InputConversionUtility.DECIMAL_POINT);
			int end = point < 0 ? digits.length() : point;
			StringBuilder grouped = new StringBuilder(digits.substring(end));
			for (int i = end; i > 0; i -= 3) {
				grouped.insert(0, digits.substring(Math.max(i - 3, 0), i));
				if (i > 3) {
					grouped.insert(0, InputConversionUtility.SEPARATOR);
				}
			}
			digits = grouped.toString();
		}
		String currency = edit.getCurrencySymbol() == null ? "" : edit.getCurrencySymbol();
		return (number.signum() < 0 ? "-" : "") + currency + digits;
	}

	public static String convertDateToString(Object value, DateItemEdit edit) {
		String format = edit.getDateFormat();
		return format(value, format != null ? format : edit.getProgram().egl__core__StrLib.defaultDateFormat.getValue());
	}

	public static String convertTimeToString(Object value, TimeItemEdit edit) {
		String format = edit.getTimeFormat();
		return format(value, format != null ? format : edit.getProgram().egl__core__StrLib.defaultTimeFormat.getValue());
	}

	public static String convertTimeStampToString(Object value, TimeStampItemEdit edit) {
		String format = edit.getTimeStampFormat();
		return format(value, format != null ? format : edit.getProgram().egl__core__StrLib.defaultTimeStampFormat.getValue());
	}

	/**
	 * The date in the pattern; a java.sql.Timestamp shows its microseconds.
	 */
	private static String format(Object value, String pattern) {
		Date date;
		if (value instanceof Date) {
			date = (Date)value;
		} else if (value instanceof Calendar) {
			date = ((Calendar)value).getTime();
		} else {
			return String.valueOf(value);
		}
		JavartDateFormat format = DateTimeUtil.getDateFormat(pattern);
		if (date instanceof Timestamp) {
			format.setMicrosecond(((Timestamp)date).getNanos() / 1000);
		}
		return format.format(date);
	}
}
