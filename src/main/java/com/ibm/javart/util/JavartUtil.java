package com.ibm.javart.util;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages, errors and item signatures.
 */
public class JavartUtil {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The message catalog, a properties file with one text for each message ID. */
	public static final String MESSAGE_BUNDLE = "com.ibm.javart.messages.MessageBundle";

	/**
	 * The text of a message with its inserts, preceded by its ID. The first argument is the
	 * Program or RunUnit that reports it, or null. An ID the catalog lacks gives the ID and the
	 * inserts.
	 */
	public static String errorMessage(Object source, String id, Object[] inserts) {
		Object[] args = inserts == null ? new Object[0] : inserts;
		String text;
		try {
			text = MessageFormat.format(ResourceBundle.getBundle(MESSAGE_BUNDLE).getString(id), args);
		} catch (MissingResourceException | IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder();
			for (Object arg : args) {
				sb.append(sb.length() == 0 ? "" : ", ").append(arg);
			}
			text = sb.toString();
		}
		return text.length() == 0 ? id : id + " " + text;
	}

	public static String errorMessage(Object source, String id) {
		return errorMessage(source, id, (Object[])null);
	}

	public static String errorMessage(Object source, String id, Object insert) {
		return errorMessage(source, id, new Object[] { insert });
	}

	/** Throws a JavartException with the ID and message. */
	public static void throwRuntimeException(String id, String message, Program program) throws JavartException {
		throw new JavartException(id, message);
	}

	/**
	 * Throws a JavartException that a program in V6 exception mode may handle: caught there, it
	 * sets sysVar.errorCode to the ID instead of ending the run unit.
	 */
	public static void throwV60HandleableRuntimeException(String id, String message, Program program)
			throws JavartException {
		throw new JavartException(id, message) {
			private static final long serialVersionUID = 70L;

			@Override
			public void caughtInV60Mode(Program caughtIn) {
				if (caughtIn != null && caughtIn.egl__core__SysVar != null) {
					caughtIn.egl__core__SysVar.errorCode.setValue(getMessageID());
				}
			}
		};
	}

	/** Throws a JavartException for a failed statement on a file; the message ends with the file's name. */
	public static void throwFileIOException(String id, String message, String logicalFileName, Program program)
			throws JavartException {
		throwRuntimeException(id, message + " (" + logicalFileName + ")", program);
	}

	/** The bytes of the named item are not valid data for its type. */
	public static void throwDataFormatException(String itemName, Program program) throws JavartException {
		throwRuntimeException("EGL0002E", errorMessage(program, "EGL0002E", new Object[] { itemName }), program);
	}

	/** A value of one type cannot be converted to another. */
	public static void throwTypeCastException(String value, String fromType, String toType, Program program)
			throws JavartException {
		throwRuntimeException("EGL0003E", errorMessage(program, "EGL0003E", new Object[] { value, fromType, toType }),
				program);
	}

	/** A null value was used where a value is needed. */
	public static void throwNullValueException(Program program) throws JavartException {
		throwRuntimeException("EGL0004E", errorMessage(program, "EGL0004E"), program);
	}

	/** Throws a ServiceInvocationException of an EGL service with the message of the ID. */
	public static void throwEglServiceInvocationException(Program program, String id, Object[] inserts)
			throws JavartException {
		ServiceUtilities.throwEglInvocationException(program, id, inserts);
	}

	/** The same, with a code and an actor, and the cause's message as the detail. */
	public static void throwEglServiceInvocationException(Program program, String id, Object[] inserts, String code,
			String actor, Throwable cause) throws JavartException {
		throwEglServiceInvocationException(program, id, errorMessage(program, id, inserts), code, actor,
				egl.core.ServiceLib_Lib.getMessage(cause));
	}

	/** Throws a ServiceInvocationException of an EGL service with the message, code, actor and detail given. */
	public static void throwEglServiceInvocationException(Program program, String id, String message, String code,
			String actor, String detail) throws JavartException {
		throw ServiceUtilities.buildInvocationException(program, id, message, code, actor, detail,
				egl.core.ServiceKind.EGL.getValue());
	}

	/**
	 * Checks 1-based, inclusive substring indices against a length: the start must be at least 1,
	 * the end at least the start and at most the length.
	 */
	public static void checkSubstringIndices(Program program, int start, int end, int length)
			throws JavartException {
		if (start < 1 || end < start || end > length) {
			throwRuntimeException("EGL0005E", errorMessage(program, "EGL0005E",
					new Object[] { String.valueOf(start), String.valueOf(end), String.valueOf(length) }), program);
		}
	}

	/**
	 * The value fitted to the width of the 1-based, inclusive window start..end: cut, or padded
	 * with pad. For example "XY" in a window 2..4 gives "XY ".
	 */
	public static String checkSubstringValue(String value, int start, int end, char pad) {
		int width = end - start + 1;
		StringBuilder sb = new StringBuilder(width);
		for (int i = 0; i < width; i++) {
			sb.append(i < value.length() ? value.charAt(i) : pad);
		}
		return sb.toString();
	}

	/**
	 * The signature of an item, rebuilt from its type: "?" first when it is nullable, then the type
	 * code and its length, ending in ";" (Signatures).
	 */
	public static String signatureFromItem(Value item) {
		return Signatures.of(item);
	}

	/** A new item, record or array of the signature (Signatures). */
	public static Object createItemFromSignature(String signature, Program program) throws JavartException {
		return Signatures.createItem(signature, program);
	}

	/** The Java class of the signature's values, or null. */
	public static Class getJavaTypeFromSignature(String signature) {
		return Signatures.javaType(signature);
	}

	/** The EGL type of the signature, e.g. char(10) or interval("yyyyMM"). */
	public static String getEglTypeFromSignature(String signature) {
		return Signatures.eglType(signature);
	}

	/** The EGL type of an item, record or other object. */
	public static String getEglType(Object item) {
		if (item instanceof Value) {
			return Signatures.eglType(Signatures.of((Value)item));
		}
		return item == null ? "null" : item.getClass().getSimpleName();
	}

	/** Fills count bytes of the buffer from offset with double-byte blanks (Constants.FIFTY_DBCS_BLANK_BYTES). */
	public static void fillByteBufferWithDBCSBlankBytes(byte[] buffer, int offset, int count) {
		while (count > 0) {
			int n = Math.min(count, com.ibm.javart.Constants.FIFTY_DBCS_BLANK_BYTES.length);
			System.arraycopy(com.ibm.javart.Constants.FIFTY_DBCS_BLANK_BYTES, 0, buffer, offset, n);
			offset += n;
			count -= n;
		}
	}

	/** The name of a Value, a Container or another object. */
	public static String getName(Object item) {
		if (item instanceof com.ibm.javart.Storage) {
			return ((com.ibm.javart.Storage)item).name();
		}
		return String.valueOf(item);
	}

	/**
	 * Tells the program that a call has changed one of its variables: an item is marked modified,
	 * and so is each item of a record, so that the forms and pages showing them take the new values.
	 */
	public static void updateProgram(Program program, Object variable) throws JavartException {
		if (variable instanceof Value) {
			((Value)variable).setModified(true);
		} else if (variable instanceof com.ibm.javart.Container) {
			for (com.ibm.javart.Storage field : ((com.ibm.javart.Container)variable).contents) {
				updateProgram(program, field);
			}
		}
	}

	/**
	 * Replaces the elements of an EGL array with new elements assigned from the elements of a Java
	 * array or of another EGL array, in order.
	 */
	public static void assignDataToEGLArray(Program program, Object data, com.ibm.javart.arrays.DynamicArray array)
			throws JavartException {
		boolean egl = data instanceof com.ibm.javart.arrays.DynamicArray;
		int size = egl ? ((com.ibm.javart.arrays.DynamicArray)data).size() : java.lang.reflect.Array.getLength(data);
		array.resize(program, 0);
		for (int i = 0; i < size; i++) {
			Object element = egl ? ((com.ibm.javart.arrays.DynamicArray)data).get(i) : java.lang.reflect.Array.get(data, i);
			array.appendObject(program,
					com.ibm.javart.operations.Assign.run(program, array.makeNewElement(program), element));
		}
	}

	/**
	 * The number of shifts between single-byte and double-byte characters in the text, which is
	 * taken to start and end single-byte, so each run of double-byte characters counts two. A
	 * character is double-byte when it takes more than one byte in DebugSupport.codepage.
	 */
	public static int getNumOfSbcsAndDbcsTransitions(String text) {
		java.nio.charset.CharsetEncoder encoder = java.nio.charset.Charset.forName(
				com.ibm.javart.DebugSupport.codepage).newEncoder();
		int transitions = 0;
		boolean dbcs = false;
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			String ch = new String(Character.toChars(text.codePointAt(i)));
			boolean isDbcs;
			try {
				isDbcs = encoder.encode(java.nio.CharBuffer.wrap(ch)).remaining() > 1;
			} catch (java.nio.charset.CharacterCodingException e) {
				isDbcs = false;
			}
			if (isDbcs != dbcs) {
				transitions++;
				dbcs = isDbcs;
			}
		}
		return dbcs ? transitions + 1 : transitions;
	}
}
