package com.ibm.javart.forms.tui;

import com.ibm.javart.forms.common.GenericEmulator;
import com.ibm.javart.forms.common.TextAttributes;
import com.ibm.javart.resources.Program;

import egl.ui.text.TuiForm;
import egl.ui.text.TuiFormGroup;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lays printed forms out on pages of a fixed size. A fixed form goes to its own position, on a
 * new page when it starts at or above the last line used. A floating form goes below the last
 * line used, inside the floating area, on a new page when it does not fit. Pages are counted
 * from 1; a page's runs exist only while it is materialized.
 */
public class Tui3270PrintEmulator extends GenericEmulator {

	private static final long serialVersionUID = 70L;

	private transient Program app;
	private final int rows, cols;
	private final int floatTop, floatBottom, floatLeft;
	private final List<List<Object[]>> pages = new ArrayList<List<Object[]>>();
	private List<Object[]> page = new ArrayList<Object[]>();
	private int currentLine;
	private int floatPosition;
	private int materialized;
	private List runs = Collections.EMPTY_LIST;

	/** A page of max (columns by rows); floatingArea is the group's print floating area, or -1. */
	public Tui3270PrintEmulator(Program app, TuiFormGroup group, int floatingArea, Dimension max) {
		this.app = app;
		rows = max.height;
		cols = max.width;
		if (floatingArea >= 0) {
			floatTop = group.getTopMargin(true, floatingArea) + 1;
			floatBottom = group.getRows(true, floatingArea) - group.getBottomMargin(true, floatingArea);
			floatLeft = group.getLeftMargin(true, floatingArea) + 1;
		} else {
			floatTop = floatLeft = 1;
			floatBottom = rows;
		}
	}

	public Program getApp() {
		return app;
	}

	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}

	/** Places the form; true when this completed a page first. */
	public boolean placeFormOnPage(Tui3270Form form) {
		TuiForm f = form.getTuiForm();
		boolean completed = false;
		if (f.isFloating()) {
			int row = Math.max(floatTop + floatPosition, currentLine + 1);
			if (row + f.getNumRows() - 1 > floatBottom && !page.isEmpty()) {
				completed = pageEject(true);
				row = floatTop;
			}
			place(form, row, floatLeft);
			floatPosition = row + f.getNumRows() - floatTop;
		} else {
			if (f.getRow() <= currentLine) {
				completed = pageEject(true);
			}
			place(form, f.getRow(), f.getCol());
		}
		return completed;
	}

	private void place(Tui3270Form form, int row, int col) {
		page.add(new Object[] { form, row, col });
		currentLine = Math.max(currentLine, row + form.getTuiForm().getNumRows() - 1);
	}

	/** Completes the current page; unless forced, only when it holds a form. True when it did. */
	public boolean pageEject(boolean forced) {
		if (!forced && page.isEmpty()) {
			return false;
		}
		pages.add(page);
		page = new ArrayList<Object[]>();
		currentLine = 0;
		floatPosition = 0;
		return true;
	}

	/** The number of completed pages. */
	public int getNumPages() {
		return pages.size();
	}

	/** The last line used on the current page, 0 when it is empty. */
	public int getCurrentLine() {
		return currentLine;
	}

	public void setCurrentLine(int line) {
		currentLine = line;
	}

	/** The number of floating-area rows used on the current page. */
	public int getCurrentFloatingAreaPosition() {
		return floatPosition;
	}

	public void setCurrentFloatingAreaPosition(int position) {
		floatPosition = position;
	}

	/** Builds the runs of page n from its forms; invisible fields print as blanks. */
	public void materializePage(int n) {
		char[][] cells = new char[rows][cols];
		TextAttributes[][] attrs = new TextAttributes[rows][cols];
		for (char[] row : cells) {
			Arrays.fill(row, ' ');
		}
		for (Object[] placed : pages.get(n - 1)) {
			Tui3270Form form = (Tui3270Form)placed[0];
			for (Tui3270Form.Item item : form.items) {
				int r = (Integer)placed[1] + item.row - 2;
				boolean invisible = item.attrs.intensity == TextAttributes.INVISIBLE;
				for (int i = 0; i < item.length && i < item.text.length() && r >= 0 && r < rows; i++) {
					int c = (Integer)placed[2] + item.col - 2 + i;
					if (c >= 0 && c < cols) {
						cells[r][c] = invisible ? ' ' : item.text.charAt(i);
						attrs[r][c] = item.attrs;
					}
				}
			}
		}
		runs = runsOf(cells, attrs, true);
		materialized = n;
	}

	/** Drops the runs of page n. */
	public void dematerializePage(int n) {
		if (materialized == n) {
			runs = Collections.EMPTY_LIST;
			materialized = 0;
		}
	}

	/** Makes page n the one whose runs are painted. */
	public void setCurrentPage(int n) {
		if (materialized != n) {
			materializePage(n);
		}
	}

	public List getRuns() {
		return runs;
	}
}
