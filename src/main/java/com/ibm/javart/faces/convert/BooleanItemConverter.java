/*
 * Converts boolean items between a Java value and the text shown on a faces page. Output is plain
 * toString text. Input accepts only the word true, in any letter case, as TRUE.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.DataItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for booleanItems.
 */
public class BooleanItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public BooleanItemConverter(Program program, DataItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		// A Boolean prints as true or false through its own toString; a null value throws
		// NullPointerException.
		return value.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		if (value instanceof String) {
			// "True" or "TRUE" yields TRUE; any other text, such as "yes" or "1", yields FALSE.
			return Boolean.valueOf("true".equalsIgnoreCase((String) value));
		}

		// An existing Boolean is returned as the same object without conversion.
		if (value instanceof Boolean) {
			return value;
		}

		// Any other object is judged by its toString text, so an object printing "TRUE" maps to
		// TRUE.
		return Boolean.valueOf("true".equalsIgnoreCase(value.toString()));
	}

}
