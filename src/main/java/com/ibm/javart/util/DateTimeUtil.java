package com.ibm.javart.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The time zone and date formats of the runtime.
 */
public class DateTimeUtil {

	/** The zone that dates and times are read and written in. */
	public static TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

	/** Held while a shared calendar or format is in use. */
	public static final Object LOCK = new Object();

	/** A calendar in the default zone, at the current time. */
	public static Calendar getNewCalendar() {
		return Calendar.getInstance(DEFAULT_TIME_ZONE);
	}

	/** A strict format for the Java date pattern, in the default zone. */
	public static DateFormat getDateFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(DEFAULT_TIME_ZONE);
		format.setLenient(false);
		return format;
	}
}
