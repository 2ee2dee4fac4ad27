package com.ibm.javart.debug;

/**
 * A program run by the debugger's interpreter rather than generated code.
 */
public interface IRuntimeProgram {

	/**
	 * True when the program reports file errors with the system codes that generated programs
	 * use; false for the interpreter's own codes.
	 */
	boolean _getSysCodes();
}
