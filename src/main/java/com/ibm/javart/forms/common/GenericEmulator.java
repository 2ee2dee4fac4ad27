package com.ibm.javart.forms.common;

import java.awt.GraphicsEnvironment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the screen and print emulators: a grid of rows and columns whose content the
 * canvases paint as text runs.
 */
public abstract class GenericEmulator implements Serializable {

	private static final long serialVersionUID = 70L;

	/** Display types: a Swing window, or no display at all (headless). */
	public static final int DISPLAY_SWING = 1, DISPLAY_NONE = 3;

	/** DISPLAY_NONE when the JVM has no display (java.awt.headless, or no X display), else DISPLAY_SWING. */
	public static int getDisplayType() {
		return GraphicsEnvironment.isHeadless() ? DISPLAY_NONE : DISPLAY_SWING;
	}

	public abstract int getRows();

	public abstract int getCols();

	/** The runs to paint, in row-then-column order. */
	public abstract List getRuns();

	/** The 1-based cursor row, or 0 when there is no cursor to show. */
	public int getCursorLine() {
		return 0;
	}

	public int getCursorColumn() {
		return 0;
	}

	/**
	 * Splits a grid of cells into runs of equal attributes, one row after the other. Cells
	 * without attributes are left out; with trim, so are the trailing blanks of each run.
	 */
	protected static List<TextRun> runsOf(char[][] cells, TextAttributes[][] attrs, boolean trim) {
		List<TextRun> runs = new ArrayList<TextRun>();
		for (int r = 0; r < cells.length; r++) {
			int c = 0;
			while (c < cells[r].length) {
				TextAttributes a = attrs[r][c];
				int start = c;
				while (c < cells[r].length && attrs[r][c] == a) {
					c++;
				}
				String text = new String(cells[r], start, c - start);
				if (trim) {
					text = text.replaceFirst("\\s+$", "");
				}
				if (a != null && text.length() > 0) {
					runs.add(new TextRun(r + 1, start + 1, text, a));
				}
			}
		}
		return runs;
	}
}
