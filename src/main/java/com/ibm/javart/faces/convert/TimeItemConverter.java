/*
 * Converts time items: time values are formatted into text and page text is parsed back into
 * times. Both directions go through FacesConverter with the TimeItemEdit, except that output text
 * already in String form is passed through.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.TimeItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for timeItems.
 */
public class TimeItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public TimeItemConverter(Program program, TimeItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		String str;
		
		// A String is taken as already formatted and returned unchanged; only time objects use the
		// edit's format.
		if (value instanceof String) {
			str = (String) value;
		}
		else {
			str = FacesConverter.timeToString(value, (TimeItemEdit) getEdit());
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// Every input, String or not, goes to the input conversion with the TimeItemEdit.
		return FacesConverter.stringToTime(value, (TimeItemEdit) getEdit());
	}

}
