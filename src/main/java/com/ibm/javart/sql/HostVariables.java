/*
 * Moves runtime host variables to and from JDBC. sqlType maps a variable to a java.sql.Types code.
 * set binds the variable to a statement marker. The two get methods read a result column or an OUT
 * parameter with the getter matching that code, giving null for SQL NULL. assign stores a non-null
 * read value back. For a variable, callers pass sqlType's code to get and then hand the result to
 * assign, so each Types code here pairs with the Java class that assign casts to. Interval text is
 * parsed by intervalFields.
 */
package com.ibm.javart.sql;

import com.ibm.javart.BigintValue;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.CharValue;
import com.ibm.javart.DateValue;
import com.ibm.javart.DbcharValue;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.FloatValue;
import com.ibm.javart.HexValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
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
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;

/**
 * How a host variable moves to and from JDBC, for the SQL statements and the stored procedure
 * call alike: INT int, SMALLINT short, BIGINT long, BOOLEAN boolean, FLOAT double, SMALLFLOAT
 * float, the fixed-point types BigDecimal with their decimals as scale, DATE java.sql.Date, TIME
 * java.sql.Time, TIMESTAMP java.sql.Timestamp, HEX byte[], CHAR, UNICODE, DBCHAR, MBCHAR and
 * STRING String, and the intervals as their text form (a sign and the digits of their mask). The
 * callers decide what SQL NULL does.
 */
public class HostVariables {

	/**
	 * Only static methods; no instances.
	 */
	private HostVariables() {
	}

	/** The JDBC type of a host variable, or Types.NULL for one that cannot be moved. */
	public static int sqlType(Object value) {
		if (value instanceof IntValue) return Types.INTEGER;
		if (value instanceof SmallintValue) return Types.SMALLINT;
		if (value instanceof BigintValue) return Types.BIGINT;
		if (value instanceof BooleanValue) return Types.BOOLEAN;
		if (value instanceof FloatValue) return Types.DOUBLE;
		if (value instanceof SmallfloatValue) return Types.REAL;
		if (value instanceof FixedPointValue) return Types.DECIMAL;
		if (value instanceof DateValue) return Types.DATE;
		if (value instanceof TimeValue) return Types.TIME;
		if (value instanceof TimestampValue) return Types.TIMESTAMP;
		if (value instanceof HexValue) return Types.BINARY;
		// All four fixed-text kinds share CHAR, so get reads them, and the intervals, with
		// getString through its default branch.
		if (value instanceof CharValue || value instanceof UnicodeValue || value instanceof DbcharValue
				|| value instanceof MbcharValue) return Types.CHAR;
		if (value instanceof StringValue || value instanceof MonthIntervalValue
				|| value instanceof SecondIntervalValue) return Types.VARCHAR;
		// set treats every unlisted value as an interval, so callers must reject Types.NULL before
		// calling set.
		return Types.NULL;
	}

	/** Sets marker n (from 1) to the value of a host variable whose sqlType is not Types.NULL. */
	public static void set(PreparedStatement ps, int index, Value value, Program program)
			throws SQLException, JavartException {
		if (value instanceof IntValue) {
			ps.setInt(index, ((IntValue)value).getValue());
		} else if (value instanceof SmallintValue) {
			ps.setShort(index, ((SmallintValue)value).getValue());
		} else if (value instanceof BigintValue) {
			ps.setLong(index, ((BigintValue)value).getValue());
		} else if (value instanceof BooleanValue) {
			ps.setBoolean(index, ((BooleanValue)value).getValue());
		} else if (value instanceof FloatValue) {
			ps.setDouble(index, ((FloatValue)value).getValue());
		} else if (value instanceof SmallfloatValue) {
			ps.setFloat(index, ((SmallfloatValue)value).getValue());
		} else if (value instanceof FixedPointValue) {
			ps.setBigDecimal(index, ((FixedPointValue)value).decimalValue(program));
		} else if (value instanceof DateValue) {
			Calendar cal = ((DateValue)value).getValue(program);
			// Calendar.MONTH counts from zero, so March (2) becomes 3. Only the year, month and
			// day fields are used, so the calendar's time of day does not reach the bound date.
			ps.setDate(index, java.sql.Date.valueOf(LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH))));
		} else if (value instanceof TimeValue) {
			Calendar cal = DateTimeUtil.getNewCalendar();
			// The TimeValue holds milliseconds, which a fresh calendar interprets. Only hour,
			// minute and second are kept, so any milliseconds are dropped.
			cal.setTimeInMillis(((TimeValue)value).getValue(program));
			ps.setTime(index, Time.valueOf(LocalTime.of(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND))));
		} else if (value instanceof TimestampValue) {
			TimestampData data = ((TimestampValue)value).getValue(program);
			Calendar cal = data.calendar;
			// Microseconds become nanoseconds, for example 123456 to 123456000, giving the
			// Timestamp its sub-second part.
			ps.setTimestamp(index, Timestamp.valueOf(LocalDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND), data.microseconds * 1000)));
		} else if (value instanceof HexValue) {
			ps.setBytes(index, ((HexValue)value).getValue());
		} else if (value instanceof CharValue) {
			ps.setString(index, ((CharValue)value).getValueAsString());
		} else if (value instanceof UnicodeValue) {
			ps.setString(index, ((UnicodeValue)value).getValue());
		} else if (value instanceof DbcharValue) {
			ps.setString(index, ((DbcharValue)value).getValueAsString());
		} else if (value instanceof MbcharValue) {
			ps.setString(index, ((MbcharValue)value).getValueAsString());
		} else if (value instanceof StringValue) {
			ps.setString(index, ((StringValue)value).getValue());
		} else {
			// the intervals
			ps.setString(index, value.toConcatString(program));
		}
	}

	/** Column n (from 1) of the current row read as the JDBC type; null for SQL NULL. */
	public static Object get(ResultSet rs, int column, int sqlType) throws SQLException {
		Object value;
		switch (sqlType) {
			// The primitive getters return 0 or false for SQL NULL. wasNull must therefore be
			// asked after the getter, which this method does before choosing null.
			case Types.INTEGER: value = rs.getInt(column); break;
			case Types.SMALLINT: value = rs.getShort(column); break;
			case Types.BIGINT: value = rs.getLong(column); break;
			case Types.BOOLEAN: value = rs.getBoolean(column); break;
			case Types.DOUBLE: value = rs.getDouble(column); break;
			case Types.REAL: value = rs.getFloat(column); break;
			case Types.DECIMAL: value = rs.getBigDecimal(column); break;
			case Types.DATE: value = rs.getDate(column); break;
			case Types.TIME: value = rs.getTime(column); break;
			case Types.TIMESTAMP: value = rs.getTimestamp(column); break;
			case Types.BINARY: value = rs.getBytes(column); break;
			default: value = rs.getString(column);
		}
		return rs.wasNull() ? null : value;
	}

	/** OUT parameter n (from 1) of a call that ran, read as the JDBC type; null for SQL NULL. */
	public static Object get(CallableStatement call, int index, int sqlType) throws SQLException {
		Object value;
		switch (sqlType) {
			// Reads a parameter the caller registered as OUT before executing; the mapping from
			// type code to getter matches the ResultSet version.
			case Types.INTEGER: value = call.getInt(index); break;
			case Types.SMALLINT: value = call.getShort(index); break;
			case Types.BIGINT: value = call.getLong(index); break;
			case Types.BOOLEAN: value = call.getBoolean(index); break;
			case Types.DOUBLE: value = call.getDouble(index); break;
			case Types.REAL: value = call.getFloat(index); break;
			case Types.DECIMAL: value = call.getBigDecimal(index); break;
			case Types.DATE: value = call.getDate(index); break;
			case Types.TIME: value = call.getTime(index); break;
			case Types.TIMESTAMP: value = call.getTimestamp(index); break;
			case Types.BINARY: value = call.getBytes(index); break;
			default: value = call.getString(index);
		}
		return call.wasNull() ? null : value;
	}

	/**
	 * Assigns what get read (not null) to the host variable. Fixed-point values drop digits beyond
	 * their decimals; an interval's text that is not a sign and the digits of its mask gives
	 * EGL0003E.
	 */
	public static void assign(Value target, Object value, Program program) throws JavartException {
		// Each cast expects the class that get returned for sqlType(target). A mismatched sqlType
		// gives a ClassCastException, and a null unboxes with a NullPointerException.
		if (target instanceof IntValue) {
			((IntValue)target).setValue((Integer)value);
		} else if (target instanceof SmallintValue) {
			((SmallintValue)target).setValue((Short)value);
		} else if (target instanceof BigintValue) {
			((BigintValue)target).setValue((Long)value);
		} else if (target instanceof BooleanValue) {
			((BooleanValue)target).setValue((Boolean)value);
		} else if (target instanceof FloatValue) {
			((FloatValue)target).setValue((Double)value);
		} else if (target instanceof SmallfloatValue) {
			((SmallfloatValue)target).setValue((Float)value);
		} else if (target instanceof FixedPointValue) {
			((FixedPointValue)target).setDecimalValue((BigDecimal)value);
		} else if (target instanceof DateValue) {
			LocalDate date = ((java.sql.Date)value).toLocalDate();
			Calendar cal = DateTimeUtil.getNewCalendar();
			// clear() zeroes the hour, minute, second and millisecond, so the stored date carries
			// no time of day.
			cal.clear();
			cal.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
			((DateValue)target).setValue(cal);
		} else if (target instanceof TimeValue) {
			LocalTime time = ((Time)value).toLocalTime();
			Calendar cal = DateTimeUtil.getNewCalendar();
			cal.set(Calendar.HOUR_OF_DAY, time.getHour());
			cal.set(Calendar.MINUTE, time.getMinute());
			cal.set(Calendar.SECOND, time.getSecond());
			// Zeroing milliseconds drops the sub-second part of the column. The date fields are
			// left as the new calendar set them.
			cal.set(Calendar.MILLISECOND, 0);
			((TimeValue)target).setValue(cal.getTimeInMillis());
		} else if (target instanceof TimestampValue) {
			LocalDateTime time = ((Timestamp)value).toLocalDateTime();
			Calendar cal = DateTimeUtil.getNewCalendar();
			cal.clear();
			// clear() zeroes milliseconds, and nanoseconds are divided by 1000 into microseconds,
			// for example 500000000 to 500000. Digits below a microsecond are lost.
			cal.set(time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth(), time.getHour(), time.getMinute(),
					time.getSecond());
			((TimestampValue)target).setValue(cal, time.getNano() / 1000);
		} else if (target instanceof HexValue) {
			((HexValue)target).setValue((byte[])value);
		} else if (target instanceof CharValue) {
			((CharValue)target).setValue((String)value);
		} else if (target instanceof UnicodeValue) {
			((UnicodeValue)target).setValue((String)value);
		} else if (target instanceof DbcharValue) {
			((DbcharValue)target).setValue((String)value);
		} else if (target instanceof MbcharValue) {
			((MbcharValue)target).setValue((String)value, program);
		} else if (target instanceof StringValue) {
			((StringValue)target).setValue((String)value);
		} else if (target instanceof MonthIntervalValue) {
			MonthIntervalValue interval = (MonthIntervalValue)target;
			// The fields are sign, years and months. With 2 year digits and 2 month digits,
			// "-0102" gives -1 × (1 × 12 + 2) = -14 months.
			long[] fields = intervalFields((String)value, target, program, interval.getYearDigits(), interval.getMonthDigits());
			interval.setValue(fields[0] * (fields[1] * 12 + fields[2]));
		} else if (target instanceof SecondIntervalValue) {
			SecondIntervalValue interval = (SecondIntervalValue)target;
			int fractionDigits = interval.getFractionDigits();
			long[] fields = intervalFields((String)value, target, program, interval.getDayDigits(), interval.getHourDigits(),
					interval.getMinuteDigits(), interval.getSecondDigits(), fractionDigits);
			// The fields are sign, days, hours, minutes, seconds and fraction. Days 1, hours 2,
			// minutes 3 and seconds 4 give 86400 + 7200 + 180 + 4 = 93784 seconds.
			long seconds = fields[1] * 86400 + fields[2] * 3600 + fields[3] * 60 + fields[4];
			long micros = fields[5];
			// Scales the fraction to microseconds. With 3 fraction digits, 250 becomes 250000.
			// With 8 digits, 12345678 is divided by 100 to 123456, dropping the last two digits.
			for (int i = fractionDigits; i < 6; i++) micros *= 10;
			for (int i = 6; i < fractionDigits; i++) micros /= 10;
			// The sign applies to both the seconds and the microseconds.
			interval.setValue(fields[0] * seconds, (int)(fields[0] * micros));
		}
	}

	/**
	 * The sign (1 or -1) and the fields of an interval's text form: an optional + or -, then the
	 * given numbers of digits, blanks around it allowed. Any other text gives EGL0003E.
	 */
	private static long[] intervalFields(String text, Value target, Program program, int... counts)
			throws JavartException {
		String digits = text.trim();
		// Slot 0 holds the sign; slots 1 onward hold one field per count, in order.
		long[] fields = new long[counts.length + 1];
		fields[0] = digits.startsWith("-") ? -1 : 1;
		// At most one leading sign is stripped; the remaining characters must all be digits.
		if (digits.startsWith("-") || digits.startsWith("+")) {
			digits = digits.substring(1);
		}
		int total = 0;
		for (int count : counts) {
			total += count;
		}
		// The length must equal the sum of the counts exactly. There are no separators, and
		// leading zeros are required: counts 2 and 2 accept "0102" but not "102".
		if (digits.length() != total || !digits.chars().allMatch(c -> c >= '0' && c <= '9')) {
			// The original text, the source type "string" and the target's signature go into the
			// error.
			JavartUtil.throwTypeCastException(text, "string", target.signature(), program);
		}
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			// A zero-digit field becomes 0 without parsing, because parseLong rejects the empty
			// substring.
			fields[i + 1] = counts[i] == 0 ? 0 : Long.parseLong(digits.substring(position, position + counts[i]));
			position += counts[i];
		}
		return fields;
	}
}
