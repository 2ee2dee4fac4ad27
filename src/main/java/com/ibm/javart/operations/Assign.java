/*
 * Carries out generated assignments through run, which picks a path by the kind of target. A null
 * source goes to setNull. An item goes to assign, which turns the source into a Java value with
 * javaValue and converts it with number, integer or calendar. Records are copied member by member
 * or through a byte buffer, and arrays through JavartUtil. Any pairing with no rule ends in
 * typeCast, which reports a type-cast error. getBinDecMax and getBinDecMin give the value bounds
 * of binary decimal items.
 */
package com.ibm.javart.operations;

import com.ibm.javart.BigintValue;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.CharValue;
import com.ibm.javart.Container;
import com.ibm.javart.DateValue;
import com.ibm.javart.DbcharValue;
import com.ibm.javart.FixedBytesValue;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.FloatValue;
import com.ibm.javart.HexValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.MbcharValue;
import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.SmallfloatValue;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.StringValue;
import com.ibm.javart.TimeValue;
import com.ibm.javart.TimestampData;
import com.ibm.javart.TimestampValue;
import com.ibm.javart.UnicodeValue;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.ref.Null;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * The assignment target = source of generated code. The target is an item, a record, an array or
 * a reference; the source is one of these, a Java value (String, Number, Boolean, Date) or NULL.
 * A reference is bound to the source's object; an item takes the source's value converted to its
 * type (decimals are cut off for integer items); a record or an array takes a copy. A null source
 * makes a nullable item null and empties an item that is not nullable. The target is returned.
 */
public class Assign {

	private Assign() {
	}

	/**
	 * The order of the checks matters. An AnyRef target takes the source before any unwrapping. A
	 * Reference source is then replaced by the object it refers to, so a Reference target binds to
	 * that object and never to the other reference.
	 */
	public static Object run(Program program, Object target, Object source) throws JavartException {
		// A null target is reported as a null-value error before any other check.
		if (target == null) {
			JavartUtil.throwNullValueException(program);
		}
		if (target instanceof AnyRef) {
			return ((AnyRef)target).update(source);
		}
		if (source instanceof Reference) {
			source = ((Reference)source).valueObject();
		}
		if (target instanceof Reference) {
			Reference ref = (Reference)target;
			// The Null marker binds the reference to Java null. accepts judges the object against
			// the reference's type, and one it refuses is reported as a type cast to the
			// reference's signature before bind.
			Object bound = source instanceof Null ? null : source;
			if (!ref.accepts(bound)) {
				typeCast(program, bound, ref.signature());
			}
			ref.bind(bound);
			return ref;
		}
		// A null status of -1 marks an item as null, so a null item source takes the same path as
		// Java null or the Null marker.
		if (source == null || source instanceof Null || source instanceof Value && ((Value)source).getNullStatus() == -1) {
			return setNull(program, target);
		}
		if (target instanceof Value) {
			Value item = (Value)target;
			assign(program, item, source);
			// Assigning a value to an item that was null resets its status to 0; any other status,
			// such as -2, is left as it is.
			if (item.getNullStatus() == -1) {
				item.setNullStatus(0);
			}
			return item;
		}
		if (target instanceof Container && source instanceof Container) {
			Container to = (Container)target;
			// Records with variable-length data and the same member count are copied member by
			// member through run, and members that are not JavartSerializable are skipped. Every
			// other record pair goes through the byte copy below.
			if (to.isVariableDataLength() && to.size() == ((Container)source).size()) {
				// a STRING's bytes carry no length, so such records are copied field by field
				for (int i = 0; i < to.size(); i++) {
					if (to.content(i) instanceof JavartSerializable) {
						run(program, to.content(i), ((Container)source).content(i));
					}
				}
				return target;
			}
			// The source writes its bytes into an initially empty buffer, which is rewound so the
			// target loads from the first byte written.
			ByteStorage buffer = new ByteStorage(0);
			((Container)source).storeInBuffer(buffer);
			buffer.setPosition(0);
			((Container)target).loadFromBuffer(buffer, program);
			return target;
		}
		// An array target takes either another DynamicArray or any Java array, such as a String[].
		if (target instanceof DynamicArray && (source instanceof DynamicArray || source.getClass().isArray())) {
			JavartUtil.assignDataToEGLArray(program, source, (DynamicArray)target);
			return target;
		}
		// No rule matched, so the pair is reported as a type cast from the source to the target's
		// name.
		typeCast(program, source, JavartUtil.getName(target));
		return target;
	}

	/**
	 * An item is first set empty and then marked null unless its status is -2, so an item that is
	 * not nullable ends up only empty. A record is only marked null. A record with status -2, or
	 * any other target such as an array, is reported as a null-value error.
	 */
	private static Object setNull(Program program, Object target) throws JavartException {
		if (target instanceof Value) {
			Value item = (Value)target;
			SetEmpty.run(program, item);
			if (item.getNullStatus() != -2) {
				item.setNullStatus(-1);
			}
		} else if (target instanceof Container && ((Container)target).nullStatus() != -2) {
			((Container)target).nullStatus(-1);
		} else {
			JavartUtil.throwNullValueException(program);
		}
		return target;
	}

	private static void assign(Program program, Value item, Object source) throws JavartException {
		// The converted value feeds the boolean, numeric and date-time branches; the text branches
		// convert the original source instead.
		Object value = javaValue(program, source);
		if (item instanceof StringValue) {
			((StringValue)item).setValue(ConvertToString.run(program, source));
		} else if (item instanceof UnicodeValue) {
			((UnicodeValue)item).setValue(ConvertToString.run(program, source));
		} else if (item instanceof CharValue) {
			// CHAR to CHAR copies the raw value and skips the text conversion that other sources
			// go through. Fixed bytes below copy raw only when both sides are of exactly the same
			// class.
			if (source instanceof CharValue) {
				((CharValue)item).setValue(((CharValue)source).getValue());
			} else {
				((CharValue)item).setValue(ConvertToString.run(program, source));
			}
		} else if (item instanceof FixedBytesValue && source.getClass() == item.getClass()) {
			((FixedBytesValue)item).setValue(((FixedBytesValue)source).getValue());
		} else if (item instanceof HexValue) {
			((HexValue)item).setValue(ConvertToString.run(program, source), program);
		} else if (item instanceof MbcharValue) {
			((MbcharValue)item).setValue(ConvertToString.run(program, source), program);
		} else if (item instanceof DbcharValue) {
			((DbcharValue)item).setValue(ConvertToString.run(program, source));
		} else if (item instanceof BooleanValue) {
			((BooleanValue)item).setValue(ConvertToBoolean.run(program, value));
		} else if (item instanceof IntValue) {
			((IntValue)item).setValue(integer(program, value, item, Integer.MIN_VALUE, Integer.MAX_VALUE).intValue());
		} else if (item instanceof SmallintValue) {
			((SmallintValue)item).setValue(integer(program, value, item, Short.MIN_VALUE, Short.MAX_VALUE).shortValue());
		} else if (item instanceof BigintValue) {
			((BigintValue)item).setValue(integer(program, value, item, Long.MIN_VALUE, Long.MAX_VALUE).longValue());
		} else if (item instanceof FloatValue) {
			((FloatValue)item).setValue(number(program, value).doubleValue());
		} else if (item instanceof SmallfloatValue) {
			((SmallfloatValue)item).setValue(number(program, value).floatValue());
		} else if (item instanceof FixedPointValue) {
			((FixedPointValue)item).setDecimalValue(number(program, value));
		} else if (item instanceof MonthIntervalValue && source instanceof MonthIntervalValue) {
			((MonthIntervalValue)item).setValue(((MonthIntervalValue)source).getValue(program));
		} else if (item instanceof SecondIntervalValue && source instanceof SecondIntervalValue) {
			// The interval comes as a pair: element 0 passes as a long and element 1 as an int.
			long[] seconds = ((SecondIntervalValue)source).getValue(program);
			((SecondIntervalValue)item).setValue(seconds[0], (int)seconds[1]);
		} else if (item instanceof TimeValue && (value instanceof Long || value instanceof Calendar || value instanceof String)) {
			((TimeValue)item).setValue(value instanceof Long ? (Long)value : value instanceof Calendar
					? ((Calendar)value).getTimeInMillis() : TimeValue.convert(program, (String)value));
		} else if (item instanceof DateValue && value instanceof TimestampData) {
			((DateValue)item).setValue(((TimestampData)value).calendar);
		} else if (item instanceof DateValue && (value instanceof Calendar || value instanceof String)) {
			((DateValue)item).setValue(calendar(program, value, program.egl__core__StrLib.defaultDateFormat, item));
		} else if (item instanceof TimestampValue && value instanceof TimestampData) {
			((TimestampValue)item).setValue(((TimestampData)value).calendar, ((TimestampData)value).microseconds);
		} else if (item instanceof TimestampValue && (value instanceof Calendar || value instanceof String)) {
			// A parsed timestamp holds only milliseconds, so the microseconds are the milliseconds
			// times 1000; for example 123 ms gives 123000.
			Calendar cal = calendar(program, value, program.egl__core__StrLib.defaultTimeStampFormat, item);
			((TimestampValue)item).setValue(cal, cal.get(Calendar.MILLISECOND) * 1000);
		} else {
			typeCast(program, source, item.signature());
		}
	}

	/** A calendar, or text in the given default format, as a calendar. */
	private static Calendar calendar(Program program, Object value, StringValue format, Value item)
			throws JavartException {
		// A calendar is returned as the same object, not a copy.
		if (value instanceof Calendar) {
			return (Calendar)value;
		}
		Calendar cal = DateTimeUtil.getNewCalendar();
		try {
			// The format is looked up and used under the one DateTimeUtil.LOCK. The text is
			// trimmed first, so blanks around it do not fail the parse.
			synchronized (DateTimeUtil.LOCK) {
				cal.setTime(DateTimeUtil.getDateFormat(format.getValue()).parse(((String)value).trim()));
			}
		} catch (ParseException e) {
			// Text that does not parse is reported as a type cast to the item's signature.
			typeCast(program, value, item.signature());
		}
		return cal;
	}

	/**
	 * The Java value of an item (Integer, Long, Double, BigDecimal, String, Boolean; Long millis for
	 * a time, a Calendar for a date or a java.util.Date, TimestampData for a timestamp), or the
	 * source itself.
	 */
	static Object javaValue(Program program, Object source) throws JavartException {
		// The checks run in a fixed order. Anything not matched, including plain Java values,
		// comes back unchanged, so number and assign take both wrapped items and Java values.
		if (source instanceof IntValue) {
			return ((IntValue)source).getValue();
		} else if (source instanceof SmallintValue) {
			return ((SmallintValue)source).getValue();
		} else if (source instanceof BigintValue) {
			return ((BigintValue)source).getValue();
		} else if (source instanceof FloatValue) {
			return ((FloatValue)source).getValue();
		} else if (source instanceof SmallfloatValue) {
			return ((SmallfloatValue)source).getValue();
		} else if (source instanceof FixedPointValue) {
			return ((FixedPointValue)source).decimalValue(program);
		} else if (source instanceof StringValue) {
			return ((StringValue)source).getValue();
		} else if (source instanceof UnicodeValue) {
			return ((UnicodeValue)source).getValue();
		} else if (source instanceof CharValue) {
			return ((CharValue)source).getValueAsString();
		} else if (source instanceof FixedBytesValue) {
			return ((FixedBytesValue)source).getValueAsString();
		} else if (source instanceof BooleanValue) {
			return ((BooleanValue)source).getValue();
		} else if (source instanceof TimeValue) {
			return ((TimeValue)source).getValue(program);
		} else if (source instanceof DateValue) {
			return ((DateValue)source).getValue(program);
		} else if (source instanceof TimestampValue) {
			return ((TimestampValue)source).getValue(program);
		} else if (source instanceof Date) {
			// A java.util.Date becomes a new calendar at the same instant, so it reaches the
			// Calendar branches of assign.
			Calendar cal = DateTimeUtil.getNewCalendar();
			cal.setTime((Date)source);
			return cal;
		}
		return source;
	}

	/** The source as a number; text must hold a number. */
	static BigDecimal number(Program program, Object source) throws JavartException {
		// number unwraps the source itself, so callers may pass an item or a value that is already
		// unwrapped.
		Object value = javaValue(program, source);
		try {
			if (value instanceof BigDecimal) {
				return (BigDecimal)value;
			} else if (value instanceof BigInteger) {
				return new BigDecimal((BigInteger)value);
			} else if (value instanceof Double || value instanceof Float) {
				// valueOf goes through the double's shortest decimal text: 0.1d gives 0.1, but
				// 0.1f widened to double gives 0.10000000149011612.
				return BigDecimal.valueOf(((Number)value).doubleValue());
			} else if (value instanceof Number) {
				// Other Number types, such as Integer, Short or Long, go through longValue.
				return BigDecimal.valueOf(((Number)value).longValue());
			} else if (value instanceof String) {
				// Text is trimmed, so " 12.5 " parses. Text that is not a number throws
				// NumberFormatException and falls through to typeCast.
				return new BigDecimal(((String)value).trim());
			}
		} catch (NumberFormatException e) {
			// not a number: a type-cast error below
		}
		typeCast(program, source, "number");
		return null;
	}

	/** The whole part of the source, which must lie from min to max (EGL0045E otherwise). */
	private static BigDecimal integer(Program program, Object source, Value item, long min, long max)
			throws JavartException {
		// RoundingMode.DOWN cuts toward zero, so 12.9 gives 12 and -12.9 gives -12. The range
		// check runs on the cut value, so 32767.9 still fits a SMALLINT as 32767.
		BigDecimal value = number(program, source).setScale(0, RoundingMode.DOWN);
		// A value out of range raises EGL0045E with the cut value in plain notation and the item's
		// name; for example 40000 into a SMALLINT.
		if (value.compareTo(BigDecimal.valueOf(min)) < 0 || value.compareTo(BigDecimal.valueOf(max)) > 0) {
			JavartUtil.throwRuntimeException("EGL0045E", JavartUtil.errorMessage(program, "EGL0045E",
					new Object[] { value.toPlainString(), item.name() }), program);
		}
		return value;
	}

	/**
	 * The message names the source by its item name or its string form. Its type is the item's
	 * signature, the word null, or the Java class's simple name, such as Integer.
	 */
	static void typeCast(Program program, Object source, String toType) throws JavartException {
		String from = source instanceof Value ? ((Value)source).signature()
				: source == null ? "null" : source.getClass().getSimpleName();
		String text = source instanceof Value ? ((Value)source).name() : String.valueOf(source);
		JavartUtil.throwTypeCastException(text, from, toType, program);
	}

	/** The largest value of a BIN(length, decimals) item: length nines, decimals of them after the point. */
	public static BigDecimal getBinDecMax(int length, int decimals) {
		// The unscaled value is 10^length minus 1, and the scale places decimals of those digits
		// after the point. For example, length 4 and decimals 2 give 9999 at scale 2, that is
		// 99.99.
		return new BigDecimal(BigInteger.TEN.pow(length).subtract(BigInteger.ONE), decimals);
	}

	/**
	 * The lower bound mirrors the upper one, so length 4 and decimals 2 give -99.99.
	 */
	public static BigDecimal getBinDecMin(int length, int decimals) {
		return getBinDecMax(length, decimals).negate();
	}
}
