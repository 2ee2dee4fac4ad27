package com.ibm.javart.resources;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;

/**
 * Thrown to end the current program and start another one in its place, as the TRANSFER
 * statement does. The run unit loads the target by its qualified name and hands it the record.
 */
public class Transfer extends JavartException {

	private static final long serialVersionUID = 70L;

	private final String programName;
	private final Container record;

	public Transfer(String programName, Container record) {
		super("", "");
		this.programName = programName;
		this.record = record;
	}

	public String getProgramName() {
		return programName;
	}

	public Container getRecord() {
		return record;
	}
}
