/*
 * Converts numeric selection items as plain text without edit formatting. Output uses toString,
 * and input is parsed without the numeric edit's formatting, so both directions use the same raw
 * form.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.NumericItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for numeric selection items.
 */
public class SelectionNumItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public SelectionNumItemConverter(Program program, NumericItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object object) throws Exception {
		String str;
		
		if (object instanceof String) {
			str = (String) object;
		}
		else {
			// Uses toString rather than the numeric edit, so the text carries no edit formatting;
			// a null object throws NullPointerException.
			str = object.toString();
		}
		
		return str;
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// Parses without applying the edit's formatting, matching the plain text produced on
		// output.
		return FacesConverter.stringToNumWithoutFormatting(value, (NumericItemEdit) getEdit());
	}

}
