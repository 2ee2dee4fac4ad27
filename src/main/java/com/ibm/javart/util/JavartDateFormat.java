package com.ibm.javart.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date format for the runtime's date, time and timestamp masks: the patterns of
 * SimpleDateFormat, where a run of f or S is the fraction of the second in as many digits (SSSSSS
 * is microseconds, not milliseconds). The microseconds to format are set with setMicrosecond; a
 * parse keeps the milliseconds of the fraction. setCentury places two-digit years in a century (20 for
 * 1900 to 1999). It is strict (not lenient) and in DateTimeUtil.DEFAULT_TIME_ZONE.
 */
public class JavartDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 70L;

	private String javartPattern;
	private int microsecond = -1;

	public JavartDateFormat(String pattern) {
		super();
		setTimeZone(DateTimeUtil.DEFAULT_TIME_ZONE);
		setCalendar(Calendar.getInstance(DateTimeUtil.DEFAULT_TIME_ZONE));
		setLenient(false);
		applyPattern(pattern);
	}

	@Override
	public void applyPattern(String pattern) {
		javartPattern = pattern;
		super.applyPattern(pattern.replace('f', 'S'));
	}

	/** Two-digit years are read as years of this century: 21 for 2000 to 2099. */
	public void setCentury(int century) {
		Calendar start = Calendar.getInstance(DateTimeUtil.DEFAULT_TIME_ZONE);
		start.clear();
		start.set((century - 1) * 100, Calendar.JANUARY, 1);
		set2DigitYearStart(start.getTime());
	}

	/** The microseconds of the second to format; negative to take the date's milliseconds. */
	public void setMicrosecond(int microsecond) {
		this.microsecond = microsecond;
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		int[] run = fractionRun(javartPattern);
		if (run == null) {
			return super.format(date, toAppendTo, pos);
		}
		long micros = microsecond >= 0 ? microsecond : Math.floorMod(date.getTime(), 1000L) * 1000;
		StringBuilder digits = new StringBuilder(String.format("%06d", micros));
		while (digits.length() < run[1] - run[0]) {
			digits.append('0');
		}
		String literal = "'" + digits.substring(0, run[1] - run[0]) + "'";
		return withPattern(javartPattern.substring(0, run[0]) + literal + javartPattern.substring(run[1])).format(date,
				toAppendTo, pos);
	}

	@Override
	public Date parse(String text, ParsePosition pos) {
		int[] run = fractionRun(javartPattern);
		if (run == null) {
			return super.parse(text, pos);
		}
		// find where the fraction starts, read its digits, then parse all with them as a literal
		int start = pos.getIndex();
		int count = run[1] - run[0];
		ParsePosition prefix = new ParsePosition(start);
		Date head = null;
		if (run[0] > 0) {
			// A fraction that ends the mask is the last digits of the text, so the fields before it
			// are read without them: a last field such as ss would otherwise take the fraction too.
			boolean atEnd = run[1] == javartPattern.length() && text.length() - count >= start;
			head = withPattern(javartPattern.substring(0, run[0]))
					.parse(atEnd ? text.substring(0, text.length() - count) : text, prefix);
			if (prefix.getErrorIndex() >= 0) {
				pos.setErrorIndex(prefix.getErrorIndex());
				return null;
			}
		}
		int at = prefix.getIndex();
		if (at + count > text.length()) {
			pos.setErrorIndex(at);
			return null;
		}
		String digits = text.substring(at, at + count);
		for (int i = 0; i < count; i++) {
			if (!Character.isDigit(digits.charAt(i))) {
				pos.setErrorIndex(at + i);
				return null;
			}
		}
		Date date;
		if (head != null && run[1] == javartPattern.length() && at + count == text.length()) {
			// the fields before a fraction that ends the text were read above, without it
			date = head;
			pos.setIndex(at + count);
		} else {
			date = withPattern(javartPattern.substring(0, run[0]) + "'" + digits + "'" + javartPattern.substring(run[1]))
					.parse(text, pos);
		}
		if (date != null) {
			date = new Date(date.getTime() + Integer.parseInt((digits + "000").substring(0, 3)));
		}
		return date;
	}

	private SimpleDateFormat withPattern(String pattern) {
		SimpleDateFormat format = (SimpleDateFormat)super.clone();
		format.applyPattern(pattern.replace('f', 'S'));
		return format;
	}

	/** The start and end of the first run of f or S outside quotes, or null. */
	private static int[] fractionRun(String pattern) {
		boolean quoted = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && (c == 'f' || c == 'S')) {
				int end = i;
				while (end < pattern.length() && pattern.charAt(end) == c) {
					end++;
				}
				return new int[] { i, end };
			}
		}
		return null;
	}
}
