package com.ibm.javart.faces.format;

import com.ibm.javart.resources.Program;

/**
 * The edit of a character field: its length, the least number of characters that input must
 * have (0 for any), and whether input is folded to upper case.
 */
public class CharItemEdit extends DataItemEdit {

	private static final long serialVersionUID = 70L;

	private final int length;
	private int minimumInput;
	private boolean upperCase;

	public CharItemEdit(Program program, int length) {
		super(program);
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public int getMinimumInput() {
		return minimumInput;
	}

	public void setMinimumInput(int minimumInput) {
		this.minimumInput = minimumInput;
	}

	public boolean isUpperCase() {
		return upperCase;
	}

	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}
}
