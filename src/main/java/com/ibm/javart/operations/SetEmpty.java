/*
 * Picks the empty value from the item's runtime class through one instanceof chain and writes it
 * with that class's own setter. The first matching branch wins, so a new type that extends a
 * listed one must go before its parent. Date, timestamp and time values come from a new calendar
 * from DateTimeUtil on each call, so their results depend on when the call runs.
 */
package com.ibm.javart.operations;

import com.ibm.javart.BigintValue;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.CharValue;
import com.ibm.javart.DateValue;
import com.ibm.javart.FixedBytesValue;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.FloatValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.SmallfloatValue;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.StringValue;
import com.ibm.javart.TimeValue;
import com.ibm.javart.TimestampValue;
import com.ibm.javart.UnicodeValue;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Sets an item to the empty value of its type, the value a new item holds: "" for text (padding
 * for the fixed-length types), 0 for numbers and intervals, false; midnight for a time, today for
 * a date, now for a timestamp. The null status is left as it is.
 */
public class SetEmpty {

	/**
	 * Not instantiated: run is static.
	 */
	private SetEmpty() {
	}

	/**
	 * A null value, or an item of a class the chain does not list, matches no branch and is left
	 * unchanged without an error.
	 */
	public static void run(Program program, Value value) throws JavartException {
		if (value instanceof StringValue) {
			((StringValue)value).setValue("");
		} else if (value instanceof UnicodeValue) {
			((UnicodeValue)value).setValue("");
		} else if (value instanceof CharValue) {
			((CharValue)value).setValue("");
		} else if (value instanceof FixedBytesValue) {
			((FixedBytesValue)value).setValue(new byte[0]);
		} else if (value instanceof IntValue) {
			((IntValue)value).setValue(0);
		} else if (value instanceof SmallintValue) {
			((SmallintValue)value).setValue((short)0);
		} else if (value instanceof BigintValue) {
			((BigintValue)value).setValue(0L);
		} else if (value instanceof FloatValue) {
			((FloatValue)value).setValue(0.0);
		} else if (value instanceof SmallfloatValue) {
			((SmallfloatValue)value).setValue(0.0f);
		} else if (value instanceof FixedPointValue) {
			((FixedPointValue)value).setDecimalValue(BigDecimal.ZERO);
		} else if (value instanceof BooleanValue) {
			((BooleanValue)value).setValue(false);
		} else if (value instanceof MonthIntervalValue) {
			((MonthIntervalValue)value).setValue(0L);
		} else if (value instanceof SecondIntervalValue) {
			((SecondIntervalValue)value).setValue(0L, 0);
		} else if (value instanceof DateValue) {
			((DateValue)value).setValue(DateTimeUtil.getNewCalendar());
		} else if (value instanceof TimestampValue) {
			// The calendar holds only milliseconds, so the second argument is those milliseconds
			// times 1000: 123 ms gives 123000, with the finer digits zero.
			Calendar now = DateTimeUtil.getNewCalendar();
			((TimestampValue)value).setValue(now, now.get(Calendar.MILLISECOND) * 1000);
		} else if (value instanceof TimeValue) {
			// The date part stays the calendar's own, so getTimeInMillis gives that day's midnight
			// in the calendar's time zone.
			Calendar midnight = DateTimeUtil.getNewCalendar();
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			// Without this, the time would keep the fraction of the current second.
			midnight.set(Calendar.MILLISECOND, 0);
			((TimeValue)value).setValue(midnight.getTimeInMillis());
		}
	}
}
