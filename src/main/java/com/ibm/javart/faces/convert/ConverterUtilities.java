/*
 * Formats and parses java.util.Date values with a pattern string, using a JavartDateFormat
 * obtained from DateTimeUtil under its shared lock.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartDateFormat;

import java.text.ParseException;
import java.util.Date;

public class ConverterUtilities {

	public static String convertDateTimeToString(Date date, String pattern) {
		// The fetch, setup and format run under one lock because the format object comes from a
		// shared source and is changed here.
		synchronized (DateTimeUtil.LOCK) {
			JavartDateFormat format = DateTimeUtil.getDateFormat(pattern);
			format.applyPattern(pattern);
			// Date.getYear counts from 1900, so for 2024 it gives 124, and 124 / 100 + 1 gives
			// century 2.
			format.setCentury((date.getYear() / 100) + 1);
			return format.format(date);
		}

	}
	
	public static Date convertStringToDateTime(String value, String pattern)
	throws ParseException {
		synchronized (DateTimeUtil.LOCK) {
			// Unlike formatting, neither the pattern nor the century is set here; the format is
			// used as DateTimeUtil returns it.
			JavartDateFormat format = DateTimeUtil.getDateFormat(pattern);
			return format.parse(value);
		}
	}
}
