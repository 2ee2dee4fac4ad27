package com.ibm.javart.util;

/**
 * The fields of an interval mask such as yyyyMM or ddHHmmssffffff: the number of digits of each
 * field, counted from the mask's letters (y years, M months, d days, H hours, m minutes,
 * s seconds, f fractions of a second).
 */
public class TimestampIntervalMask {

	private final String mask;

	public TimestampIntervalMask(String mask) {
		this.mask = mask == null ? "" : mask;
	}

	private int count(char letter) {
		int count = 0;
		for (int i = 0; i < mask.length(); i++) {
			if (mask.charAt(i) == letter) {
				count++;
			}
		}
		return count;
	}

	public int getYearDigits() {
		return count('y');
	}

	public int getMonthDigits() {
		return count('M');
	}

	public int getDayDigits() {
		return count('d');
	}

	public int getHourDigits() {
		return count('H');
	}

	public int getMinuteDigits() {
		return count('m');
	}

	public int getSecondDigits() {
		return count('s');
	}

	public int getFractionDigits() {
		return count('f');
	}
}
