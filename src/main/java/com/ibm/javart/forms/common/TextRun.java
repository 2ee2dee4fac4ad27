package com.ibm.javart.forms.common;

import java.io.Serializable;

/**
 * A stretch of cells on one row of a screen or printed page that share their attributes.
 * Row and column are 1-based.
 */
public class TextRun implements Serializable {

	private static final long serialVersionUID = 70L;

	public int row;
	public int col;
	public int numcells;
	public TextAttributes attrs;
	private final String text;

	public TextRun(int row, int col, String text, TextAttributes attrs) {
		this.row = row;
		this.col = col;
		this.text = text;
		this.attrs = attrs;
		numcells = text.length();
	}

	/** The text in the order of the cells, left to right. */
	public String getVisualText() {
		return text;
	}
}
