package com.ibm.javart.faces.format;

import com.ibm.javart.resources.Program;

/**
 * The edit of a timestamp field: the pattern (JavartDateFormat) in which the page shows and reads it;
 * without one, the program's defaultTimeStampFormat (strLib).
 */
public class TimeStampItemEdit extends DataItemEdit {

	private static final long serialVersionUID = 70L;

	private String timeStampFormat;

	public TimeStampItemEdit(Program program, String timeStampFormat) {
		super(program);
		this.timeStampFormat = timeStampFormat;
	}

	public String getTimeStampFormat() {
		return timeStampFormat;
	}

	public void setTimeStampFormat(String timeStampFormat) {
		this.timeStampFormat = timeStampFormat;
	}
}
