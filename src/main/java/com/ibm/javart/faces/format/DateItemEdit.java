package com.ibm.javart.faces.format;

import com.ibm.javart.resources.Program;

/**
 * The edit of a date field: the pattern (JavartDateFormat) in which the page shows and reads it;
 * without one, the program's defaultDateFormat (strLib).
 */
public class DateItemEdit extends DataItemEdit {

	private static final long serialVersionUID = 70L;

	private String dateFormat;

	public DateItemEdit(Program program, String dateFormat) {
		super(program);
		this.dateFormat = dateFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
}
