/*
 * Converts timestamp items: timestamp values are formatted into text and page text is parsed back
 * into timestamps. Both directions go through FacesConverter with the TimeStampItemEdit, except
 * that output text already in String form is passed through.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.TimeStampItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for timeStampItems.
 */
public class TimeStampItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public TimeStampItemConverter(Program program, TimeStampItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		String str;
		
		// A String is taken as already formatted and returned unchanged; only timestamp objects
		// use the edit's format.
		if (value instanceof String) {
			str = (String) value;
		}
		else {
			str = FacesConverter.timeStampToString(value, (TimeStampItemEdit) getEdit());
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// Every input, String or not, goes to the input conversion with the TimeStampItemEdit.
		return FacesConverter.stringToTimeStamp(value, (TimeStampItemEdit) getEdit());
	}

}
