/*
 * Converts date items: date values are formatted into text and page text is parsed back into
 * dates. Both directions go through FacesConverter with the DateItemEdit, except that output text
 * already in String form is passed through.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.DateItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for dateItems.
 */
public class DateItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public DateItemConverter(Program program, DateItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		String str;
		
		// A String is taken as already formatted and returned unchanged, so only date objects are
		// formatted under the edit's rules.
		if (value instanceof String) {
			str = (String) value;
		}
		else {
			str = FacesConverter.dateToString(value, (DateItemEdit) getEdit());
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// Every input, String or not, goes to the input conversion with the DateItemEdit.
		return FacesConverter.stringToDate(value, (DateItemEdit) getEdit());
	}

}
