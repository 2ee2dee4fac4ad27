/*
 * Converts numeric items between number objects and page text. Both directions go through
 * FacesConverter with the NumericItemEdit, so the edit's formatting rules apply; output text
 * already in String form is passed through.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.NumericItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for numeric items.
 */
public class NumItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public NumItemConverter(Program program, NumericItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object object) throws Exception {
		String str;
		
		// Strings pass through unformatted; any other object is formatted by the numeric edit.
		if (object instanceof String) {
			str = (String) object;
		}
		else {
			str = FacesConverter.numToString(object, (NumericItemEdit) getEdit());
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// Parsing applies the edit's formatting rules. SelectionNumItemConverter differs here and
		// parses without them.
		return FacesConverter.stringToNum(value, (NumericItemEdit) getEdit());
	}

}
