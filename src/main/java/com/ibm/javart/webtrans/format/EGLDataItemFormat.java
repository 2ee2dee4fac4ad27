package com.ibm.javart.webtrans.format;

import com.ibm.javart.CharValue;
import com.ibm.javart.DateValue;
import com.ibm.javart.FixedBytesValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartDateFormat;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The format of a field of a web-transaction UI record: it checks the text typed into the
 * browser form for each element of the field and assigns it (setInput), and gives the text that
 * the page shows for it (getFormattedData). The gateway sets the field's edits through the
 * setters before it calls them. A check that fails throws EGLInvalidInputException with the
 * runtime's message, or with the user's message where the field names a message key.
 */
public class EGLDataItemFormat implements Serializable {

	private static final long serialVersionUID = 70L;

	/** The field, as an array or a single element. */
	protected CmnEglArrayOrNonArrayItemInterface _item;

	protected Locale _locale;

	/** The text typed for each element, by index. */
	private HashMap<Integer, String> _inputs = new HashMap<Integer, String>();

	private String _dateFormat;
	private String _timeFormat;
	private String _pattern;
	private boolean _fold;
	private boolean _boolean;
	/** 10 or 11 for a modulus check of the digits, 0 for none. */
	private int _modulus;
	private int _minimumInput;
	private Object[][] _validValues;
	private String _validValuesMessageKey;
	private String _dataTypeMessageKey;
	private String[] _tableValues;
	/** The fill character, null for the format's default. */
	private Character _fillCharacter;
	private transient UserMessageSource _bean;

	public EGLDataItemFormat(Storage item) {
		this(item, Locale.getDefault());
	}

	/**
	 * An array field is taken element by element, any other field as a single element.
	 */
	public EGLDataItemFormat(Storage item, Locale locale) {
		_item = item instanceof DynamicArray ? new EGLArrayItem((DynamicArray)item) : new EGLNonArrayItem((Value)item);
		_locale = locale;
	}

	public CmnEglArrayOrNonArrayItemInterface getItem() {
		return _item;
	}

	/**
	 * Checks the text typed for element ind and assigns it to the element, which is then marked
	 * modified.
	 * 
	 * @return true when the input was assigned.
	 */
	public boolean setInput(int ind, String text) throws JavartException {
		getItem().checkIndex(ind);
		_inputs.put(ind, text);
		boolean assigned = parseInput(ind);
		getItem().setModified(ind, assigned);
		return assigned;
	}

	/**
	 * The text that the page shows for element ind: the formatted data without trailing blanks,
	 * filled to the length with the fill character unless that is a blank.
	 */
	public String getFormattedData(int ind) throws JavartException {
		getItem().checkIndex(ind);
		StringBuilder shown = new StringBuilder(trimTrailing(formatData(ind), ' '));
		char fill = getFillCharacter(ind);
		while (fill != ' ' && shown.length() < getLength()) {
			shown.append(fill);
		}
		return shown.toString();
	}

	/**
	 * Runs the edits on the text typed for element ind and assigns their result to it.
	 */
	boolean parseInput(int ind) throws EGLInvalidInputException, JavartException {
		String input = performEdits(ind);
		tableEdits(input, ind);
		getItem().setInputValue(ind, input);
		return true;
	}

	/**
	 * The checks common to all fields: the minimum and maximum input length.
	 * 
	 * @return the typed text.
	 */
	String performEdits(int ind) throws EGLInvalidInputException, JavartException {
		minInputCheck(ind);
		maxInputCheck(ind);
		return getInputString(ind);
	}

	/**
	 * The text of element ind.
	 */
	protected String formatData(int ind) throws JavartException {
		return getItem().toString(ind);
	}

	/** 1 CHAR, 3 HEX, 4 DBCHAR, 5 MBCHAR; 0 for the other fields, among them DATE. */
	public int getFormatType() {
		return 0;
	}

	/**
	 * The length of the field on the page: characters, hex digits or bytes as the type counts
	 * them; for a DATE, the length of its date format.
	 */
	public int getLength() {
		Value value = getItem().elementAt(0);
		if (value instanceof CharValue) {
			return ((CharValue)value).getLength();
		}
		if (value instanceof FixedBytesValue) {
			return ((FixedBytesValue)value).getLength();
		}
		if (value instanceof DateValue) {
			return getDateFormat().length();
		}
		return value.sizeInBytes();
	}

	/**
	 * The text typed for element ind, "" if none, without the trailing fill characters that the
	 * page showed (a default fill character is kept, as it may be data).
	 */
	String getInputString(int ind) throws JavartException {
		String input = _inputs.get(ind);
		if (input == null) {
			return "";
		}
		char fill = getFillCharacter(ind);
		return fill != getDefaultFillCharacter() ? trimTrailing(input, fill) : input;
	}

	/** The text without the trailing run of the character. */
	private static String trimTrailing(String text, char c) {
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == c) {
			end--;
		}
		return text.substring(0, end);
	}

	/** The typed text, in upper case when the field folds its input. */
	String foldInput(int ind) throws JavartException {
		String input = getInputString(ind);
		return _fold ? input.toUpperCase(_locale) : input;
	}

	/** The text right-justified in the length, padded on the left with the fill character. */
	String justifyString(String input) throws JavartException {
		StringBuilder justified = new StringBuilder();
		for (int i = input.length(); i < getLength(); i++) {
			justified.append(getFillCharacter());
		}
		return justified.append(input).toString();
	}

	/** Throws EGL0700E when fewer than the minimum input of non-blank characters are typed. */
	void minInputCheck(int ind) throws JavartException {
		if (_minimumInput > 0 && getInputString(ind).trim().length() < _minimumInput) {
			throw invalid("EGL0700E", new Object[] { String.valueOf(_minimumInput) });
		}
	}

	/** Throws EGL0701E when the typed text is longer than the field. */
	void maxInputCheck(int ind) throws JavartException {
		if (getInputString(ind).length() > getLength()) {
			throw invalid("EGL0701E", new Object[] { String.valueOf(getLength()) });
		}
	}

	/** For a boolean field, throws EGL0703E unless Y or N (in either case) is typed. */
	void booleanCheck(int ind) throws JavartException {
		if (_boolean) {
			String input = getInputString(ind).trim();
			if (!input.equalsIgnoreCase("Y") && !input.equalsIgnoreCase("N")) {
				throw invalid("EGL0703E", null);
			}
		}
	}

	/**
	 * For a field with a modulus check, throws EGL0704E unless the text is digits whose last one
	 * is the modulus 10 or 11 check digit of the others. Modulus 10 weighs the digits 2, 1, 2...
	 * from the right and adds the digits of the products; modulus 11 weighs them 2 to 7, repeated.
	 */
	void modulusCheck(String input, int ind) throws JavartException {
		if (_modulus != 10 && _modulus != 11) {
			return;
		}
		String digits = input.trim();
		boolean valid = digits.length() > 1 && digits.chars().allMatch(c -> c >= '0' && c <= '9');
		if (valid) {
			int sum = 0;
			for (int i = digits.length() - 2, n = 0; i >= 0; i--, n++) {
				int digit = digits.charAt(i) - '0';
				if (_modulus == 10) {
					int product = digit * (n % 2 == 0 ? 2 : 1);
					sum += product / 10 + product % 10;
				} else {
					sum += digit * (n % 6 + 2);
				}
			}
			int check = (_modulus - sum % _modulus) % _modulus;
			valid = check == digits.charAt(digits.length() - 1) - '0';
		}
		if (!valid) {
			throw invalid("EGL0704E", new Object[] { String.valueOf(_modulus) });
		}
	}

	/** For a field with a validation table, throws EGL0705E unless the non-blank text is in it. */
	void tableEdits(String input, int ind) throws JavartException {
		if (_tableValues == null || input == null || input.trim().length() == 0) {
			return;
		}
		for (String value : _tableValues) {
			if (value.trim().equals(input.trim())) {
				return;
			}
		}
		throw invalid("EGL0705E", null);
	}

	/**
	 * Checks the text against the valid values: each entry holds one value, which must match, or a
	 * minimum and a maximum, inclusive. The text and the entries are assigned to the two values of
	 * the field's type and compared as that type; a field that folds its input compares it folded.
	 * Throws EGL0716E, or the valid-values message key.
	 */
	void checkInputForValidValues(String input, Value value1, Value value2) throws JavartException {
		Object[][] valids = getValidValues();
		if (input == null || valids == null || valids.length == 0) {
			return;
		}
		Program program = getItem().getProgram();
		Assign.run(program, value1, _fold ? input.toUpperCase(_locale) : input);
		for (Object[] valid : valids) {
			Assign.run(program, value2, valid[0]);
			int low = compare(value1, value2);
			if (valid.length == 1) {
				if (low == 0) {
					return;
				}
			} else if (low >= 0) {
				Assign.run(program, value2, valid[1]);
				if (compare(value1, value2) <= 0) {
					return;
				}
			}
		}
		String messageKey = getValidValuesMessageKey();
		if (messageKey == null) {
			throw invalid("EGL0716E", null);
		}
		throw new EGLInvalidInputException(messageKey, getBean().getUserMessage(messageKey, null));
	}

	/**
	 * The order of two values of one character or hex type and length: their bytes compared as
	 * unsigned, in the local code page, as the host's compare orders them.
	 */
	private static int compare(Value value1, Value value2) {
		byte[] bytes1 = value1 instanceof CharValue ? ((CharValue)value1).getValue() : ((FixedBytesValue)value1).getValue();
		byte[] bytes2 = value2 instanceof CharValue ? ((CharValue)value2).getValue() : ((FixedBytesValue)value2).getValue();
		return Arrays.compareUnsigned(bytes1, bytes2);
	}

	/**
	 * For a CHAR field with a date or time format: the typed date or time in that format, "" for
	 * blank input. A date may also be typed in the patterns derived from the format. Throws
	 * EGL0708E (date) or EGL0709E (time) for text that does not parse, EGL0717E for a format that
	 * is not valid.
	 */
	String validateDateTime(int ind, String input) throws JavartException {
		if (input == null || input.trim().length() == 0) {
			return "";
		}
		boolean date = getDateFormat() != null;
		String format = date ? getDateFormat() : getTimeFormat();
		Date value = parseDateTime(input.trim(), format, date);
		if (value == null) {
			throw invalid(date ? "EGL0708E" : "EGL0709E", new Object[] { format });
		}
		return formatDate(value, format);
	}

	/** Throws EGL0706E unless the text matches the field's pattern, a regular expression. */
	String validatePattern(String input) throws JavartException {
		if (!input.matches(getPattern())) {
			throw invalid("EGL0706E", new Object[] { getPattern() });
		}
		return input;
	}

	/**
	 * The text of a CHAR field with a date or time format, as the page shows it: the date or time
	 * in the format when the text parses, else the text as it is.
	 */
	String formatDateTime(String text) throws JavartException {
		boolean date = getDateFormat() != null;
		String format = date ? getDateFormat() : getTimeFormat();
		Date value = text.trim().length() == 0 ? null : parseDateTime(text.trim(), format, date);
		return value == null ? text : formatDate(value, format);
	}

	/** formatDateTime of element ind's text, after the index is checked. */
	String formatDateTime(String text, int ind) throws JavartException {
		getItem().checkIndex(ind);
		return formatDateTime(text);
	}

	/**
	 * The date or time of the text in the format, or for a date in one of the patterns derived
	 * from it; null when none parses.
	 */
	private Date parseDateTime(String text, String format, boolean date) throws JavartException {
		synchronized (DateTimeUtil.LOCK) {
			try {
				JavartDateFormat df = DateTimeUtil.getDateFormat(format);
				df.applyPattern(format);
				return df.parse(text);
			} catch (IllegalArgumentException e) {
				throw invalid("EGL0717E", new Object[] { format });
			} catch (ParseException e) {
			}
			String[] patterns = date ? DateTimeUtil.makeDatePatterns(format) : null;
			for (int i = 0; patterns != null && i < patterns.length; i++) {
				try {
					JavartDateFormat df = DateTimeUtil.getDateFormat(patterns[i]);
					df.applyPattern(patterns[i]);
					return df.parse(text);
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	private static String formatDate(Date value, String format) {
		synchronized (DateTimeUtil.LOCK) {
			JavartDateFormat df = DateTimeUtil.getDateFormat(format);
			df.applyPattern(format);
			return df.format(value);
		}
	}

	/** The input exception of a runtime message. */
	private EGLInvalidInputException invalid(String id, Object[] inserts) {
		return new EGLInvalidInputException(id, JavartUtil.errorMessage(getItem().getProgram(), id, inserts));
	}

	/** The fill character of element ind; the field's fill character. */
	protected char getFillCharacter(int ind) throws JavartException {
		return getFillCharacter();
	}

	/** The field's fill character, or the format's default. */
	public char getFillCharacter() {
		return _fillCharacter == null ? getDefaultFillCharacter() : _fillCharacter.charValue();
	}

	/** A blank. */
	char getDefaultFillCharacter() {
		return ' ';
	}

	public void setFillCharacter(char fill) {
		_fillCharacter = fill;
	}

	/** True when element ind holds only blanks. */
	boolean isEmpty(int ind) throws JavartException {
		return getItem().toString(ind).trim().length() == 0;
	}

	/** True when the field must be typed to its whole length: its minimum input is its length. */
	boolean isFull(int ind) {
		return _minimumInput > 0 && _minimumInput >= getLength();
	}

	/** The date format of the field, null when it has none. */
	public String getDateFormat() {
		return _dateFormat;
	}

	public void setDateFormat(String format) {
		_dateFormat = format;
	}

	/** The time format of the field, null when it has none. */
	public String getTimeFormat() {
		return _timeFormat;
	}

	public void setTimeFormat(String format) {
		_timeFormat = format;
	}

	/** The regular expression the input must match, null for none. */
	public String getPattern() {
		return _pattern;
	}

	public void setPattern(String pattern) {
		_pattern = pattern;
	}

	public void setFold(boolean fold) {
		_fold = fold;
	}

	public void setBoolean(boolean isBoolean) {
		_boolean = isBoolean;
	}

	/** 10 or 11 for a modulus check, 0 for none. */
	public void setModulus(int modulus) {
		_modulus = modulus;
	}

	public void setMinimumInput(int minimum) {
		_minimumInput = minimum;
	}

	/** Each entry holds one value, or a minimum and a maximum; null for none. */
	public Object[][] getValidValues() {
		return _validValues;
	}

	public void setValidValues(Object[][] validValues) {
		_validValues = validValues;
	}

	/** The user's message key for input that is not a valid value, null for EGL0716E. */
	public String getValidValuesMessageKey() {
		return _validValuesMessageKey;
	}

	public void setValidValuesMessageKey(String key) {
		_validValuesMessageKey = key;
	}

	/** The user's message key for input that is not of the field's type, null for the runtime's. */
	public String getDataTypeMessageKey() {
		return _dataTypeMessageKey;
	}

	public void setDataTypeMessageKey(String key) {
		_dataTypeMessageKey = key;
	}

	/** The values of the field's validation table; null for none. */
	public void setTableValues(String[] values) {
		_tableValues = values;
	}

	/** The source of the user's message texts; without one, the runtime's catalog. */
	public UserMessageSource getBean() {
		if (_bean == null) {
			return (key, inserts) -> JavartUtil.errorMessage(getItem().getProgram(), key, inserts);
		}
		return _bean;
	}

	public void setBean(UserMessageSource bean) {
		_bean = bean;
	}
}
