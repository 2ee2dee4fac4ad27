package com.ibm.javart.faces.format;

import com.ibm.javart.resources.Program;

/**
 * The edit of a time field: the pattern (JavartDateFormat) in which the page shows and reads it;
 * without one, the program's defaultTimeFormat (strLib).
 */
public class TimeItemEdit extends DataItemEdit {

	private static final long serialVersionUID = 70L;

	private String timeFormat;

	public TimeItemEdit(Program program, String timeFormat) {
		super(program);
		this.timeFormat = timeFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
}
