/*
 * Passes values through with no edit-driven conversion. Output is the value's toString text, and
 * input comes back as the same object.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.DataItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Dummy converter for eglObjects.
 */
public class DummyItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public DummyItemConverter(Program program, DataItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		// A null value throws NullPointerException here.
		return value.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// The object is returned as is, so no type check is made on input and no error message is
		// set.
		return value;
	}

}
