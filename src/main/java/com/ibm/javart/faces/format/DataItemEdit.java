package com.ibm.javart.faces.format;

import com.ibm.javart.resources.Program;

import java.io.Serializable;

/**
 * The edit rules of a page field of a generated handler, which the field's converter applies
 * when the page's text becomes the field's value and back. It also holds the message key of the
 * conversion that failed them, with its kind (EglMessageType) and inserts, until the next
 * conversion clears it. The plain edit (boolean and other fields) has no rules of its own.
 */
public class DataItemEdit implements Serializable {

	private static final long serialVersionUID = 70L;

	private final Program program;
	/**
	 * The key of the user's message for input of the wrong type, or null for the runtime's.
	 */
	private String typeCheckMsgKey;

	private transient String errorMsgKey;
	private transient int errorMsgType;
	private transient Object[] errorInserts;

	public DataItemEdit(Program program) {
		this.program = program;
	}

	public Program getProgram() {
		return program;
	}

	public String getTypeCheckMsgKey() {
		return typeCheckMsgKey;
	}

	public void setTypeCheckMsgKey(String typeCheckMsgKey) {
		this.typeCheckMsgKey = typeCheckMsgKey;
	}

	/**
	 * Records that the input failed: the message key and its EglMessageType.
	 */
	public void setErrorMsgKey(String key, int type) {
		setErrorMsgKey(key, type, null);
	}

	public void setErrorMsgKey(String key, int type, Object[] inserts) {
		errorMsgKey = key;
		errorMsgType = type;
		errorInserts = inserts;
	}

	/**
	 * The key of the failed conversion, or null when it passed.
	 */
	public String getErrorMsgKey() {
		return errorMsgKey;
	}

	public int getErrorMsgType() {
		return errorMsgType;
	}

	public Object[] getErrorInserts() {
		return errorInserts;
	}

	public void clearErrorMsgKey() {
		setErrorMsgKey(null, 0, null);
	}
}
