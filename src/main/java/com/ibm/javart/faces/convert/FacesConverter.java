package com.ibm.javart.faces.convert;

import com.ibm.javart.EglMessageType;
import com.ibm.javart.HexValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.faces.convert.input.InputConversionUtility;
import com.ibm.javart.faces.convert.output.OutputConversionUtility;
import com.ibm.javart.faces.format.CharItemEdit;
import com.ibm.javart.faces.format.DateItemEdit;
import com.ibm.javart.faces.format.HexItemEdit;
import com.ibm.javart.faces.format.NumericItemEdit;
import com.ibm.javart.faces.format.TimeItemEdit;
import com.ibm.javart.faces.format.TimeStampItemEdit;

/**
 * Static utility functions that will be used to convert input to and from EGL types.
 */
public class FacesConverter {
	/**
	 * Hide the constructor to make it private.
	 */
	private FacesConverter() {
	}
	
	/**
	 * Converts a char type to a string.
	 * 
	 * @param value the char object
	 * @param edit the edit
	 * @return string the string
	 */
	public static String charToString(Object value, CharItemEdit edit) {
		// Each method here only forwards to the output or input conversion utility with the edit
		// it was given; the per-type rules live there.
		return OutputConversionUtility.convertCharacterToString(value, edit);
	}

	/**
	 * @param string
	 * @param edit
	 * @return char
	 */
	public static Object stringToChar(Object string, CharItemEdit edit) {
		return InputConversionUtility.convertStringToCharacter(string, edit);
	}

	/**
	 * @param value
	 * @param edit
	 * @return string
	 */
	public static String numToString(Object value, NumericItemEdit edit) {
		return OutputConversionUtility.convertNumericToString(value, edit);
	}

	/**
	 * @param string
	 * @param edit
	 * @return num
	 */
	public static Object stringToNum(Object string, NumericItemEdit edit) {
		return InputConversionUtility.convertStringToNumeric(string, edit);
	}

	/**
	 * Converts a numeric value given as a string without applying the edit's formatting.
	 * @param string Numeric value represented in String form.
	 * @param edit Edit used to convert the numeric value.
	 * @return the converted numeric value.
	 */
	public static Object stringToNumWithoutFormatting(Object string, NumericItemEdit edit) {
		// Unlike stringToNum, this skips the edit's display formatting, for text that is a plain
		// number rather than a formatted one.
		return InputConversionUtility.convertStringToNumericWithoutFormatting(string, edit);
	}

	/**
	 * @param value
	 * @param edit
	 * @return string
	 */
	public static String hexToString(Object value, HexItemEdit edit) {
		// The value must be a byte array; null or any other type throws, and the edit plays no
		// part in output.
		byte[] bytes = (byte[]) value;
		// The whole array is rendered, from index 0 to its full length.
		return HexValue.bytesToString(bytes, 0, bytes.length);
	}

	/**
	 * @param string
	 * @param edit
	 * @return hex
	 */
	public static Object stringToHex(Object string, HexItemEdit edit) {
		try {
			// The input must be a String; the edit supplies the program used for the conversion.
			return HexValue.stringToBytes((String) string, edit.getProgram());
		} catch (JavartException e) {
			// Use the runtime message unless a user-defined type check message is set.
			if(edit.getTypeCheckMsgKey() == null){
				edit.setErrorMsgKey("EGL0712E", EglMessageType.EGL_RT);
			} else{
				edit.setErrorMsgKey(edit.getTypeCheckMsgKey(), EglMessageType.USER_DEFINED);
			}
			// Failure is reported as null plus the message key left on the edit, not as an
			// exception, so callers must check both.
			return null;
		}
	}

	/**
	 * @param value
	 * @param edit
	 * @return string
	 */
	public static String dateToString(Object value, DateItemEdit edit) {
		return OutputConversionUtility.convertDateToString(value, edit);
	}

	/**
	 * @param string
	 * @param edit
	 * @return date
	 */
	public static Object stringToDate(Object string, DateItemEdit edit) {
		return InputConversionUtility.convertStringToDate(string, edit);
	}

	/**
	 * @param value
	 * @param edit
	 * @return string
	 */
	public static String timeToString(Object value, TimeItemEdit edit) {
		return OutputConversionUtility.convertTimeToString(value, edit);
	}

	/**
	 * @param string
	 * @param edit
	 * @return time
	 */
	public static Object stringToTime(Object string, TimeItemEdit edit) {
		return InputConversionUtility.convertStringToTime(string, edit);
	}

	/**
	 * @param value
	 * @param edit
	 * @return string
	 */
	public static String timeStampToString(Object value, TimeStampItemEdit edit) {
		return OutputConversionUtility.convertTimeStampToString(value, edit);
	}

	/**
	 * @param string
	 * @param edit
	 * @return timestamp
	 */
	public static Object stringToTimeStamp(Object string, TimeStampItemEdit edit) {
		return InputConversionUtility.convertStringToTimeStamp(string, edit);
	}
}
