package com.ibm.javart.debug;

import com.ibm.javart.BigintValue;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.Container;
import com.ibm.javart.DateValue;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.FloatValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.SmallfloatValue;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.Storage;
import com.ibm.javart.TimeValue;
import com.ibm.javart.TimestampValue;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;

import java.text.Bidi;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the fields of records that the debugger's interpreter built, for pages: a
 * field's value as the Java object a page shows (String, Integer, BigDecimal, Boolean, Date...),
 * and a value from a page into the field. Errors are unchecked (IllegalArgumentException), as the
 * page's expression language expects.
 */
public class InterpJSFHandlerUtility {

	private InterpJSFHandlerUtility() {
	}

	/**
	 * The value of the field for a page: null for a null item; an Object[] of the elements of an
	 * array; a record as it is; for a field shown as a Boolean, true for a non-zero number or the
	 * text "Y" (ignoring case); text as text, in logical order for a visual bidi field; with asText
	 * every item as its text.
	 */
	public static Object doGet(Object field, Program program, boolean forBoolean, boolean asText, boolean visualBidi) {
		if (field instanceof DynamicArray) {
			DynamicArray array = (DynamicArray)field;
			Object[] elements = new Object[array.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = doGet(array.get(i), program, forBoolean, asText, visualBidi);
			}
			return elements;
		}
		if (!(field instanceof Value)) {
			return field;
		}
		Value item = (Value)field;
		if (item.getNullStatus() == -1) {
			return null;
		}
		try {
			Object value = asText ? item.toConcatString(program) : javaValue(item, program);
			if (forBoolean && !(value instanceof Boolean)) {
				return value instanceof Number ? ((Number)value).doubleValue() != 0
					: "Y".equalsIgnoreCase(String.valueOf(value).trim());
			}
			return visualBidi && value instanceof String ? reorder((String)value) : value;
		} catch (JavartException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static Object javaValue(Value item, Program program) throws JavartException {
		if (item instanceof IntValue) {
			return ((IntValue)item).getValue();
		} else if (item instanceof SmallintValue) {
			return ((SmallintValue)item).getValue();
		} else if (item instanceof BigintValue) {
			return ((BigintValue)item).getValue();
		} else if (item instanceof FloatValue) {
			return ((FloatValue)item).getValue();
		} else if (item instanceof SmallfloatValue) {
			return ((SmallfloatValue)item).getValue();
		} else if (item instanceof FixedPointValue) {
			return ((FixedPointValue)item).decimalValue(program);
		} else if (item instanceof BooleanValue) {
			return ((BooleanValue)item).getValue();
		} else if (item instanceof DateValue) {
			return ((DateValue)item).getValue(program).getTime();
		} else if (item instanceof TimeValue) {
			return new Date(((TimeValue)item).getValue(program));
		} else if (item instanceof TimestampValue) {
			return ((TimestampValue)item).getValue(program).calendar.getTime();
		}
		return item.toConcatString(program);
	}

	/**
	 * Sets the field to a value from a page. An array takes an Object[] or a List element by
	 * element; a Boolean goes into a text field as "Y" or "N" and into a number as 1 or 0; text
	 * for a date, time or timestamp is read in formatName (if not null); the text of a visual
	 * bidi field is stored in visual order. Anything else is assigned as generated code assigns it.
	 */
	public static void doSet(Object field, Object value, String formatName, Program program, boolean visualBidi) {
		if (field == null) {
			throw new IllegalArgumentException("There is no such field.");
		}
		if (field instanceof DynamicArray && (value instanceof Object[] || value instanceof List)) {
			DynamicArray array = (DynamicArray)field;
			Object[] values = value instanceof List ? ((List<?>)value).toArray() : (Object[])value;
			for (int i = 0; i < values.length && i < array.size(); i++) {
				doSet(array.get(i), values[i], formatName, program, visualBidi);
			}
			return;
		}
		try {
			if (value instanceof Boolean && field instanceof Value && !(field instanceof BooleanValue)) {
				boolean on = ((Boolean)value).booleanValue();
				value = isNumber(field) ? Integer.valueOf(on ? 1 : 0) : on ? "Y" : "N";
			} else if (value instanceof String && formatName != null
					&& (field instanceof DateValue || field instanceof TimeValue || field instanceof TimestampValue)) {
				synchronized (DateTimeUtil.LOCK) {
					value = DateTimeUtil.getDateFormat(formatName).parse(((String)value).trim());
				}
			} else if (value instanceof String && visualBidi) {
				value = reorder((String)value);
			}
			Assign.run(program, field, value);
		} catch (JavartException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		} catch (ParseException e) {
			throw new IllegalArgumentException(value + " does not match the format " + formatName + ".", e);
		}
	}

	private static boolean isNumber(Object field) {
		return field instanceof IntValue || field instanceof SmallintValue || field instanceof BigintValue
			|| field instanceof FloatValue || field instanceof SmallfloatValue || field instanceof FixedPointValue;
	}

	/**
	 * The format in which a page shows and enters the field: the program's default date, time or
	 * timestamp format for such a field, else null.
	 */
	public static String getFormatName(Program program, Container container, Storage field) {
		if (field instanceof DateValue) {
			return program.egl__core__StrLib.defaultDateFormat.getValue();
		} else if (field instanceof TimeValue) {
			return program.egl__core__StrLib.defaultTimeFormat.getValue();
		} else if (field instanceof TimestampValue) {
			return program.egl__core__StrLib.defaultTimeStampFormat.getValue();
		}
		return null;
	}

	/**
	 * The text with its right-to-left runs turned round and put in display order: logical order
	 * to visual and, for text whose runs do not nest, visual back to logical.
	 */
	static String reorder(String text) {
		if (!Bidi.requiresBidi(text.toCharArray(), 0, text.length())) {
			return text;
		}
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_LEFT_TO_RIGHT);
		int count = bidi.getRunCount();
		byte[] levels = new byte[count];
		Integer[] runs = new Integer[count];
		for (int i = 0; i < count; i++) {
			levels[i] = (byte)bidi.getRunLevel(i);
			runs[i] = i;
		}
		Bidi.reorderVisually(levels, 0, runs, 0, count);
		StringBuilder result = new StringBuilder(text.length());
		for (Integer run : runs) {
			StringBuilder part = new StringBuilder(text.substring(bidi.getRunStart(run), bidi.getRunLimit(run)));
			result.append((bidi.getRunLevel(run) & 1) == 1 ? part.reverse() : part);
		}
		return result.toString();
	}
}
