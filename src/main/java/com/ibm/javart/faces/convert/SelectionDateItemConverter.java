/*
 * Converts date selection items through the date helpers, but with a fixed compact format instead
 * of the edit's display format. The edit's format is swapped in and restored around each call, so
 * the edit holds its own format again after the call returns.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.DateItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for selection items.
 */
public class SelectionDateItemConverter extends EglFacesConverter {

	/**
	 * Gives a four-digit year, month and day with no separators, for example 20240315 for 15 March
	 * 2024.
	 */
	public static final String SELECTION_DATE_FORMAT = "yyyyMMdd";

	private static final long serialVersionUID = 70L;

	public SelectionDateItemConverter(Program program, DateItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		String str;

		if (value instanceof String) {
			str = (String) value;
		}
		else {
			DateItemEdit edit = (DateItemEdit) getEdit();
			// The edit belongs to this converter's base class, so its format is changed only for
			// the span of the conversion.
			String originalFormat = edit.getDateFormat();
			
			// Convert using the fixed selection format, then restore the edit's own format.
			edit.setDateFormat(SELECTION_DATE_FORMAT);
			str = FacesConverter.dateToString(value, edit);
			edit.setDateFormat(originalFormat);
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// Input is parsed with the same selection format that output writes, so values written by
		// convertJavaTypeToString parse back.
		DateItemEdit edit = (DateItemEdit) getEdit();
		String originalFormat = edit.getDateFormat();
		edit.setDateFormat(SELECTION_DATE_FORMAT);
		Object obj = FacesConverter.stringToDate(value, edit);
		// Restores the edit's own format before the result is returned.
		edit.setDateFormat(originalFormat);
		
		return obj;
	}

}
