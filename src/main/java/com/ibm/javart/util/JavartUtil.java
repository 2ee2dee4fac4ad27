package com.ibm.javart.util;

import com.ibm.javart.CharValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.LimitedStringItem;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages, errors and item signatures.
 */
public class JavartUtil {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The message catalog, a properties file with one text for each message ID. */
	public static final String MESSAGE_BUNDLE = "com.ibm.javart.messages.MessageBundle";

	/**
	 * The text of a message with its inserts, preceded by its ID. The first argument is the
	 * Program or RunUnit that reports it, or null. An ID the catalog lacks gives the ID and the
	 * inserts.
	 */
	public static String errorMessage(Object source, String id, Object[] inserts) {
		Object[] args = inserts == null ? new Object[0] : inserts;
		String text;
		try {
			text = MessageFormat.format(ResourceBundle.getBundle(MESSAGE_BUNDLE).getString(id), args);
		} catch (MissingResourceException | IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder();
			for (Object arg : args) {
				sb.append(sb.length() == 0 ? "" : ", ").append(arg);
			}
			text = sb.toString();
		}
		return text.length() == 0 ? id : id + " " + text;
	}

	public static String errorMessage(Object source, String id) {
		return errorMessage(source, id, (Object[])null);
	}

	public static String errorMessage(Object source, String id, Object insert) {
		return errorMessage(source, id, new Object[] { insert });
	}

	/** Throws a JavartException with the ID and message. */
	public static void throwRuntimeException(String id, String message, Program program) throws JavartException {
		throw new JavartException(id, message);
	}

	/** The bytes of the named item are not valid data for its type. */
	public static void throwDataFormatException(String itemName, Program program) throws JavartException {
		throwRuntimeException("EGL0002E", errorMessage(program, "EGL0002E", new Object[] { itemName }), program);
	}

	/** A value of one type cannot be converted to another. */
	public static void throwTypeCastException(String value, String fromType, String toType, Program program)
			throws JavartException {
		throwRuntimeException("EGL0003E", errorMessage(program, "EGL0003E", new Object[] { value, fromType, toType }),
				program);
	}

	/** A null value was used where a value is needed. */
	public static void throwNullValueException(Program program) throws JavartException {
		throwRuntimeException("EGL0004E", errorMessage(program, "EGL0004E"), program);
	}

	/**
	 * Checks 1-based, inclusive substring indices against a length: the start must be at least 1,
	 * the end at least the start and at most the length.
	 */
	public static void checkSubstringIndices(Program program, int start, int end, int length)
			throws JavartException {
		if (start < 1 || end < start || end > length) {
			throwRuntimeException("EGL0005E", errorMessage(program, "EGL0005E",
					new Object[] { String.valueOf(start), String.valueOf(end), String.valueOf(length) }), program);
		}
	}

	/**
	 * The characters from start to end (1-based, inclusive) of the value, padded with pad where the
	 * value is shorter.
	 */
	public static String checkSubstringValue(String value, int start, int end, char pad) {
		StringBuilder sb = new StringBuilder(end - start + 1);
		for (int i = start - 1; i < end; i++) {
			sb.append(i < value.length() ? value.charAt(i) : pad);
		}
		return sb.toString();
	}

	/**
	 * The signature of an item, rebuilt from its type: "?" first when it is nullable, then the type
	 * code and its length, ending in ";".
	 */
	public static String signatureFromItem(Value item) {
		String prefix = item.getNullStatus() == -2 ? "" : "?";
		switch (item.getValueType()) {
			case 7:
				return prefix + "i;";
			case 8:
				return prefix + "I;";
			case 9:
				return prefix + "B;";
			case 11:
				return prefix + "F;";
			case 12:
				return prefix + "f;";
			case 18:
				return prefix + "L;";
			case 21:
				return prefix + "S;";
			case 22:
				return prefix + "S" + ((LimitedStringItem)item).getLengthLimit() + ";";
			default:
				if (item instanceof CharValue) {
					return prefix + "C" + ((CharValue)item).getLength() + ";";
				}
				return prefix + item.getClass().getSimpleName() + ";";
		}
	}

	/** The name of a Value, a Container or another object. */
	public static String getName(Object item) {
		if (item instanceof com.ibm.javart.Storage) {
			return ((com.ibm.javart.Storage)item).name();
		}
		return String.valueOf(item);
	}
}
