package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;

import java.io.Serializable;

/**
 * The conversion that the arguments of a call get on their way to another system: character
 * encoding, text form, float form, byte order and the runtime's own or the COBOL format.
 */
public class ConversionAttributeSet implements Serializable {

	private static final long serialVersionUID = 70L;

	public String conversionTable;
	public boolean isAscii;
	public boolean isBidi;
	public boolean isUnicode;
	public boolean isIeeeFloat = true;
	public byte byteOrder = ByteStorage.BIG_ENDIAN;
	public boolean eglJavaFormat = true;

	/** Gives the buffer these attributes. */
	public void apply(ByteStorage buffer) {
		buffer.setConversion((byte)1, conversionTable, isAscii, isBidi, isUnicode, isIeeeFloat);
		buffer.setByteOrder(byteOrder);
		buffer.setEglJavaFormat(eglJavaFormat);
	}
}
