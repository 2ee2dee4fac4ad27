/*
 * Converts character selection items without consulting the edit. Values become text through
 * toString in both directions.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.CharItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for selection items.
 */
public class SelectionCharItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public SelectionCharItemConverter(Program program, CharItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		// A null value throws NullPointerException here, while the input direction maps null to
		// null.
		return value.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// Non-String input, such as a number, is returned as its text.
		return value == null ? null : value.toString();
	}

}
