package com.ibm.javart.faces.format;

import com.ibm.javart.resources.Program;

/**
 * The edit of a hexadecimal field: input may hold only hexadecimal digits (EGL0712E, or the
 * user's type-check message).
 */
public class HexItemEdit extends DataItemEdit {

	private static final long serialVersionUID = 70L;

	public HexItemEdit(Program program) {
		super(program);
	}
}
