/*
 * Converts character items in both directions by handing the value and the edit to the
 * FacesConverter helpers, which delegate to the output and input conversion utilities.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.CharItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for characterItems.
 */
public class CharItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public CharItemConverter(Program program, CharItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		// The cast assumes the edit held by the base class is a CharItemEdit; that edit supplies
		// the formatting rules for the text.
		return FacesConverter.charToString(value, (CharItemEdit) getEdit());
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object javaObject) throws Exception {
		// Input text is converted under the same CharItemEdit, so both directions follow one set
		// of rules.
		return FacesConverter.stringToChar(javaObject, (CharItemEdit) getEdit());
	}

}
