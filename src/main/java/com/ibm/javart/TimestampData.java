package com.ibm.javart;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The value of a TIMESTAMP: a calendar down to the second and the microseconds of that second.
 */
public class TimestampData implements Serializable, Cloneable {

	private static final long serialVersionUID = 70L;

	public Calendar calendar;
	public int microseconds;

	public TimestampData(Calendar calendar, int microseconds) {
		this.calendar = calendar;
		this.microseconds = microseconds;
	}

	public Object clone() throws CloneNotSupportedException {
		TimestampData copy = (TimestampData)super.clone();
		copy.calendar = (Calendar)calendar.clone();
		return copy;
	}
}
