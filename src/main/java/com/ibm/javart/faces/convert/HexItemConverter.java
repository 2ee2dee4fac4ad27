/*
 * Converts hex items by delegating to FacesConverter. Output turns a byte array into hex text with
 * HexValue, and input parses text back into bytes.
 */
package com.ibm.javart.faces.convert;

import com.ibm.javart.faces.format.HexItemEdit;
import com.ibm.javart.resources.Program;

/**
 * Converter for hexItems.
 */
public class HexItemConverter extends EglFacesConverter {

	private static final long serialVersionUID = 70L;

	public HexItemConverter(Program program, HexItemEdit edit) {
		super(edit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertJavaTypeToString(java.lang.Object)
	 */
	public String convertJavaTypeToString(Object value) throws Exception {
		// The value must be a byte array, because hexToString casts it to byte[].
		return FacesConverter.hexToString(value, (HexItemEdit) getEdit());
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.faces.convert.EglFacesConverter#convertStringToJavaType(java.lang.Object)
	 */
	public Object convertStringToJavaType(Object value) throws Exception {
		// On text that HexValue cannot parse, stringToHex returns null and records an error
		// message key on the edit instead of throwing.
		return FacesConverter.stringToHex(value, (HexItemEdit) getEdit());
	}

}
