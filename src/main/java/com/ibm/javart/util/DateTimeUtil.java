package com.ibm.javart.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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

	/** A strict format for the date pattern, in the default zone. */
	public static JavartDateFormat getDateFormat(String pattern) {
		return new JavartDateFormat(pattern);
	}

	/**
	 * Other patterns that input in the given date pattern may have been typed in: the same fields
	 * with no separators or with each of the separators - . / and blank, each with four-digit and
	 * with two-digit years. The given pattern itself is not among them.
	 */
	public static String[] makeDatePatterns(String pattern) {
		List<String> fields = new ArrayList<String>();
		for (int i = 0; i < pattern.length();) {
			char c = pattern.charAt(i);
			int end = i;
			while (end < pattern.length() && pattern.charAt(end) == c) {
				end++;
			}
			if (Character.isLetter(c)) {
				fields.add(pattern.substring(i, end));
			}
			i = end;
		}
		List<String> patterns = new ArrayList<String>();
		for (String separator : new String[] { "", "-", ".", "/", " " }) {
			for (boolean shortYear : new boolean[] { false, true }) {
				StringBuilder sb = new StringBuilder();
				for (String field : fields) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					sb.append(shortYear && field.startsWith("y") ? "yy" : field);
				}
				String candidate = sb.toString();
				if (!candidate.equals(pattern) && !patterns.contains(candidate)) {
					patterns.add(candidate);
				}
			}
		}
		return patterns.toArray(new String[patterns.size()]);
	}
}
