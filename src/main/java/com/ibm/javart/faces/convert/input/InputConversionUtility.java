package com.ibm.javart.faces.convert.input;

import com.ibm.javart.EglMessageType;
import com.ibm.javart.faces.format.CharItemEdit;
import com.ibm.javart.faces.format.DataItemEdit;
import com.ibm.javart.faces.format.DateItemEdit;
import com.ibm.javart.faces.format.NumericItemEdit;
import com.ibm.javart.faces.format.TimeItemEdit;
import com.ibm.javart.faces.format.TimeStampItemEdit;
import com.ibm.javart.util.DateTimeUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Turns the text of a page field into the value of its handler field under the field's edit:
 * a String for a character field, a BigDecimal with the field's decimal places for a numeric
 * one, a java.util.Date for a date, time or timestamp (to the millisecond). Input that fails
 * the edit gives null, with the message key left on the edit: the runtime's, or for a value of
 * the wrong type the edit's type-check key (USER_DEFINED) when it has one.
 */
public class InputConversionUtility {

	/** Separators of the page's numbers: the decimal point and the thousands separator. */
	public static final char DECIMAL_POINT = '.';
	public static final char SEPARATOR = ',';

	private InputConversionUtility() {
	}

	/**
	 * Text of at least the minimum input and at most the length (EGL0700E, EGL0701E), folded
	 * to upper case if the edit says so.
	 */
	public static Object convertStringToCharacter(Object value, CharItemEdit edit) {
		String text = value == null ? "" : value.toString();
		if (edit.getMinimumInput() > 0 && text.trim().length() < edit.getMinimumInput()) {
			edit.setErrorMsgKey("EGL0700E", EglMessageType.EGL_RT, new Object[] { Integer.valueOf(edit.getMinimumInput()) });
			return null;
		}
		if (text.length() > edit.getLength()) {
			edit.setErrorMsgKey("EGL0701E", EglMessageType.EGL_RT, new Object[] { Integer.valueOf(edit.getLength()) });
			return null;
		}
		return edit.isUpperCase() ? text.toUpperCase() : text;
	}

	/**
	 * A number as the page shows it: an optional sign in front or behind, the currency symbol
	 * in front, thousands separators where the edit shows them. Blank text is zero.
	 */
	public static Object convertStringToNumeric(Object value, NumericItemEdit edit) {
		String text = value == null ? "" : value.toString().trim();
		String sign = "";
		if (text.endsWith("-") || text.endsWith("+")) {
			sign = text.substring(text.length() - 1);
			text = text.substring(0, text.length() - 1).trim();
		} else if (text.startsWith("-") || text.startsWith("+")) {
			sign = text.substring(0, 1);
			text = text.substring(1).trim();
		}
		String currency = edit.getCurrencySymbol();
		if (currency != null && currency.length() > 0 && text.startsWith(currency)) {
			text = text.substring(currency.length()).trim();
		}
		if (edit.isNumericSeparator()) {
			text = text.replace(String.valueOf(SEPARATOR), "");
		}
		return toNumber(sign + text, edit);
	}

	/**
	 * A plain number, as a selection list gives it: digits, a decimal point and a sign. Blank
	 * text is zero.
	 */
	public static Object convertStringToNumericWithoutFormatting(Object value, NumericItemEdit edit) {
		return toNumber(value == null ? "" : value.toString().trim(), edit);
	}

	/**
	 * The number of digits, point and sign in the text, if it fits the edit's digits and decimal
	 * places (EGL0707E).
	 */
	private static Object toNumber(String text, NumericItemEdit edit) {
		if (text.length() == 0) {
			return BigDecimal.ZERO.setScale(edit.getDecimals());
		}
		int start = text.charAt(0) == '-' || text.charAt(0) == '+' ? 1 : 0;
		int point = text.indexOf(DECIMAL_POINT);
		boolean valid = text.length() > start && !(point >= 0 && text.length() == start + 1);
		for (int i = start; valid && i < text.length(); i++) {
			char c = text.charAt(i);
			valid = (c >= '0' && c <= '9') || i == point;
		}
		if (valid) {
			BigDecimal number = new BigDecimal(text).stripTrailingZeros();
			int scale = Math.max(number.scale(), 0);
			if (scale <= edit.getDecimals() && number.precision() - number.scale() <= edit.getLength() - edit.getDecimals()) {
				return number.setScale(edit.getDecimals(), RoundingMode.UNNECESSARY);
			}
		}
		typeCheckFailed(edit, "EGL0707E", new Object[] { Integer.valueOf(edit.getLength()), Integer.valueOf(edit.getDecimals()) });
		return null;
	}

	/**
	 * A date in the edit's date format, else the program's default (EGL0708E). Blank text is
	 * null.
	 */
	public static Object convertStringToDate(Object value, DateItemEdit edit) {
		String format = edit.getDateFormat();
		if (format == null) {
			format = edit.getProgram().egl__core__StrLib.defaultDateFormat.getValue();
		}
		return parse(value, format, edit, "EGL0708E");
	}

	/**
	 * A time in the edit's time format, else the program's default (EGL0709E). Blank text is
	 * null.
	 */
	public static Object convertStringToTime(Object value, TimeItemEdit edit) {
		String format = edit.getTimeFormat();
		if (format == null) {
			format = edit.getProgram().egl__core__StrLib.defaultTimeFormat.getValue();
		}
		return parse(value, format, edit, "EGL0709E");
	}

	/**
	 * A timestamp in the edit's timestamp format, else the program's default (EGL0711E). Blank
	 * text is null.
	 */
	public static Object convertStringToTimeStamp(Object value, TimeStampItemEdit edit) {
		String format = edit.getTimeStampFormat();
		if (format == null) {
			format = edit.getProgram().egl__core__StrLib.defaultTimeStampFormat.getValue();
		}
		return parse(value, format, edit, "EGL0711E");
	}

	/**
	 * The whole text read strictly in the pattern.
	 */
	private static Object parse(Object value, String format, DataItemEdit edit, String key) {
		String text = value == null ? "" : value.toString().trim();
		if (text.length() == 0) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Date date = DateTimeUtil.getDateFormat(format).parse(text, position);
		if (date == null || position.getIndex() != text.length()) {
			typeCheckFailed(edit, key, new Object[] { format });
			return null;
		}
		return date;
	}

	/**
	 * Input of the wrong type: the edit's type-check key if it has one, else the runtime's key.
	 */
	private static void typeCheckFailed(DataItemEdit edit, String key, Object[] inserts) {
		if (edit.getTypeCheckMsgKey() == null) {
			edit.setErrorMsgKey(key, EglMessageType.EGL_RT, inserts);
		} else {
			edit.setErrorMsgKey(edit.getTypeCheckMsgKey(), EglMessageType.USER_DEFINED, inserts);
		}
	}
}
