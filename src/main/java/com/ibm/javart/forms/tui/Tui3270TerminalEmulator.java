package com.ibm.javart.forms.tui;

import com.ibm.javart.FatalException;
import com.ibm.javart.JavartException;
import com.ibm.javart.forms.common.GenericEmulator;
import com.ibm.javart.forms.common.TextAttributes;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import egl.ui.text.TuiFormGroup;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

/**
 * A 3270 screen held in memory: the cells and attributes of the forms shown, the input fields of
 * the conversed form, the cursor and the key that ended the converse. The keyboard operations
 * edit the input fields; the Swing subclass shows the screen in a window and feeds it keys.
 * Without a display this class is the screen, and a converse fails with EGL1409E.
 */
public class Tui3270TerminalEmulator extends GenericEmulator {

	private static final long serialVersionUID = 70L;

	/** Keys that end a converse: Enter, PF1 to PF24 (1 to 24) and Clear. */
	public static final int KEY_ENTER = 0, KEY_CLEAR = 25;

	private transient Program app;
	private final TuiFormGroup formgroup;
	private final int rows, cols;
	private char[][] cells;
	private TextAttributes[][] attrs;
	private Tui3270Form.Item[][] owner;
	private Tui3270Form converseForm;
	private int formRow, formCol;
	private int cursorRow = 1, cursorCol = 1, shownRow = 1;
	private boolean cursorSet, conversed, inputAllowed;
	private volatile int userKey = -1;
	private boolean l2r;

	protected JavartException fatalerrorobject;
	protected char[] visualModeOperatorIndicators = new char[0];

	/** The screen has the larger rows and columns of the two sizes (columns by rows). */
	public Tui3270TerminalEmulator(Program program, TuiFormGroup formgroup, Dimension size, Dimension screensize)
			throws JavartException {
		app = program;
		this.formgroup = formgroup;
		rows = Math.max(size.height, screensize.height);
		cols = Math.max(size.width, screensize.width);
		l2r = !"RTL".equals(formgroup.getOrientation());
		clear();
	}

	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}

	public TuiFormGroup getFormGroup() {
		return formgroup;
	}

	public Tui3270Form getConverseForm() {
		return converseForm;
	}

	/** Blanks the screen and drops its forms. */
	public synchronized void clear() {
		cells = new char[rows][cols];
		attrs = new TextAttributes[rows][cols];
		owner = new Tui3270Form.Item[rows][cols];
		for (int r = 0; r < rows; r++) {
			Arrays.fill(cells[r], ' ');
			Arrays.fill(attrs[r], TextAttributes.DEFAULT);
		}
		converseForm = null;
		conversed = false;
		invalidateCells(1, 1, rows);
	}

	public void clearScreen() {
		clear();
	}

	/**
	 * Not synchronized: the event thread paints holding the AWT tree lock, which a converse waits
	 * for while it holds this lock to show the window. Each change is followed by a repaint.
	 */
	public List getRuns() {
		return runsOf(cells, attrs, false);
	}

	/**
	 * Puts the form on the screen, over what is there, at its position; a floating form goes to
	 * the top of the first screen floating area. The first form after a converse starts a blank
	 * screen. For a converse, the form's unprotected fields take input and the cursor goes to the
	 * field occurrence set as cursor, else stays where the program set it, else goes to the first
	 * input field. A message number shows on the last row.
	 */
	public synchronized void showForm(Tui3270Form form, boolean converse) {
		if (conversed) {
			clear();
		}
		boolean floating = form.getTuiForm().isFloating();
		boolean area = floating && formgroup.getNumFloatingAreas(false) > 0;
		int top = floating ? (area ? formgroup.getTopMargin(false, 0) + 1 : 1) : form.getTuiForm().getRow();
		int left = floating ? (area ? formgroup.getLeftMargin(false, 0) + 1 : 1) : form.getTuiForm().getCol();
		Tui3270Form.Item first = null, initial = null;
		for (Tui3270Form.Item item : form.items) {
			boolean input = converse && item.field != null && !item.attrs.isProtected();
			int r = top + item.row - 2;
			for (int i = 0; i < item.length && r >= 0 && r < rows; i++) {
				int c = left + item.col - 2 + i;
				if (c >= 0 && c < cols) {
					cells[r][c] = i < item.text.length() ? item.text.charAt(i) : ' ';
					attrs[r][c] = item.attrs;
					owner[r][c] = input ? item : null;
				}
			}
			if (input && first == null) {
				first = item;
			}
			if (converse && item.field != null && item.field.isInitialCursor(item.occ) && initial == null) {
				initial = item;
			}
		}
		if (form.getMessageNumber() != 0) {
			String msg = Tui3270Form.fit(String.valueOf(form.getMessageNumber()), cols);
			TextAttributes bold = new TextAttributes(0, TextAttributes.BOLD, 0, 1);
			for (int c = 0; c < cols; c++) {
				cells[rows - 1][c] = msg.charAt(c);
				attrs[rows - 1][c] = bold;
				owner[rows - 1][c] = null;
			}
		}
		if (converse) {
			converseForm = form;
			formRow = top;
			formCol = left;
			Tui3270Form.Item to = initial != null ? initial : cursorSet ? null : first;
			if (to != null) {
				cursorRow = top + to.row - 1;
				cursorCol = left + to.col - 1;
			}
			cursorSet = false;
			inputAllowed = true;
		}
		invalidateAll();
	}

	/** Base screen: no display to converse on. */
	public void converseLoop() throws JavartException {
		throw new FatalException("EGL1409E", JavartUtil.errorMessage(app, "EGL1409E", new Object[] {
				converseForm != null ? converseForm.getTuiForm().getName() : "" }));
	}

	/**
	 * After the key: the typed texts go into the fields' storage, and each field records whether
	 * it was typed into and whether it holds the cursor. The next form shown starts a blank screen.
	 */
	public synchronized void endConverse() {
		inputAllowed = false;
		conversed = true;
		for (Tui3270Form.Item item : converseForm.items) {
			if (item.field != null && item.typed) {
				int r = formRow + item.row - 2, c = formCol + item.col - 2;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < item.length && c + i < cols; i++) {
					sb.append(cells[r][c + i]);
				}
				item.text = sb.toString();
			}
		}
		converseForm.storeInput(cursorRow - formRow + 1, cursorCol - formCol + 1);
	}

	public void setCursorPosition(int line, int column) {
		synchronized (this) {
			cursorRow = Math.max(1, Math.min(rows, line));
			cursorCol = Math.max(1, Math.min(cols, column));
			cursorSet = true;
		}
		invalidateCursor();
	}

	public int getCursorLine() {
		return cursorRow;
	}

	public int getCursorColumn() {
		return cursorCol;
	}

	public void setUserKey(int key) {
		userKey = key;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setFatalErrorObject(JavartException e) {
		fatalerrorobject = e;
	}

	/** The user closed the window: the program ends with EGL1411E. */
	public void setWindowClosed() throws JavartException {
		throw new FatalException("EGL1411E", JavartUtil.errorMessage(app, "EGL1411E"));
	}

	// Keyboard operations, called by the canvas on the event thread.

	/** A key that ends the converse, if one is waiting for it. */
	public synchronized void pressKey(int key) {
		if (inputAllowed) {
			inputAllowed = false;
			setUserKey(key);
		}
	}

	/** Types over the cell at the cursor; a full field moves the cursor to the next input field. */
	public synchronized void typeChar(char ch) {
		Tui3270Form.Item item = inputAllowed ? owner[cursorRow - 1][cursorCol - 1] : null;
		if (item == null) {
			bell();
			return;
		}
		cells[cursorRow - 1][cursorCol - 1] = ch;
		item.typed = true;
		invalidateCells(cursorRow, 1, 1);
		int p = pos() + 1;
		if (p < rows * cols && owner[p / cols][p % cols] == item) {
			setCursor(p);
		} else {
			tab(false);
		}
	}

	/** Moves the cursor by rows and columns, wrapping around the screen. */
	public synchronized void moveCursor(int drow, int dcol) {
		setCursor(Math.floorMod(pos() + drow * cols + dcol, rows * cols));
	}

	/** To the start of the next input field, or back to the start of this or the previous one. */
	public synchronized void tab(boolean back) {
		int n = rows * cols;
		for (int i = 1; i <= n; i++) {
			int p = Math.floorMod(pos() + (back ? -i : i), n);
			if (isFieldStart(p)) {
				setCursor(p);
				return;
			}
		}
	}

	/** To the start of the first input field. */
	public synchronized void home() {
		for (int p = 0; p < rows * cols; p++) {
			if (isFieldStart(p)) {
				setCursor(p);
				return;
			}
		}
	}

	/** To the cell after the last non-blank one of the field at the cursor, or to its last cell. */
	public synchronized void end() {
		Tui3270Form.Item item = owner[cursorRow - 1][cursorCol - 1];
		if (item != null) {
			char[] row = cells[cursorRow - 1];
			int c = cursorCol - 1, start, last;
			while (c > 0 && owner[cursorRow - 1][c - 1] == item) {
				c--;
			}
			start = last = c;
			while (last + 1 < cols && owner[cursorRow - 1][last + 1] == item) {
				last++;
			}
			for (c = last; c >= start && row[c] == ' '; c--) {
			}
			setCursor((cursorRow - 1) * cols + Math.min(c + 1, last));
		}
	}

	/** Deletes the character at the cursor; the rest of the field moves left. */
	public synchronized void deleteChar() {
		Tui3270Form.Item item = inputAllowed ? owner[cursorRow - 1][cursorCol - 1] : null;
		if (item == null) {
			bell();
			return;
		}
		char[] row = cells[cursorRow - 1];
		int c = cursorCol - 1;
		while (c + 1 < cols && owner[cursorRow - 1][c + 1] == item) {
			row[c] = row[c + 1];
			c++;
		}
		row[c] = ' ';
		item.typed = true;
		invalidateCells(cursorRow, 1, 1);
	}

	/** Moves left within the field and deletes that character. */
	public synchronized void backspace() {
		Tui3270Form.Item item = inputAllowed ? owner[cursorRow - 1][cursorCol - 1] : null;
		if (item == null || cursorCol == 1 || owner[cursorRow - 1][cursorCol - 2] != item) {
			bell();
			return;
		}
		setCursor(pos() - 1);
		deleteChar();
	}

	/** Moves the cursor to a cell (1-based). */
	public void clickAt(int row, int col) {
		if (row >= 1 && row <= rows && col >= 1 && col <= cols) {
			synchronized (this) {
				setCursor((row - 1) * cols + col - 1);
			}
		}
	}

	private int pos() {
		return (cursorRow - 1) * cols + cursorCol - 1;
	}

	private boolean isFieldStart(int p) {
		Tui3270Form.Item item = owner[p / cols][p % cols];
		return item != null && (p % cols == 0 || owner[p / cols][p % cols - 1] != item);
	}

	private void setCursor(int p) {
		cursorRow = p / cols + 1;
		cursorCol = p % cols + 1;
		invalidateCursor();
	}

	/** Repaints the rows where the cursor was and where it is. */
	public void invalidateCursor() {
		invalidateArea(shownRow, 1, 1, cols);
		shownRow = cursorRow;
		invalidateArea(shownRow, 1, 1, cols);
	}

	public void invalidateArea(int top, int left, int numrows, int numcols) {
		invalidateArea(new Rectangle(left, top, numcols, numrows));
	}

	/** The whole screen changed. */
	protected void invalidateAll() {
	}

	/** The cells of the area (x column, y row, 1-based) changed. */
	protected void invalidateArea(Rectangle area) {
	}

	public void invalidateCells(int top, int left, int numrows) {
	}

	public void bell() {
	}

	public void repaintAll() {
	}

	public void releaseResources() {
	}

	public void setEmulatorVisible(boolean isvisible) {
	}

	public BufferedImage getDisplayImage() {
		return null;
	}

	public JFrame getFrame() {
		return null;
	}

	/** 'E', 'H' (Hebrew) or '\u0639' (Arabic): the language of the keyboard. */
	public char checkKeyboard() {
		return 'E';
	}

	public boolean isRTL() {
		return !l2r;
	}

	public void changeCanvasOrientation() {
	}

	/** Puts the screen orientation and the keyboard language into the operator indicators. */
	public void showVisualModeOperatorIndicators() {
		visualModeOperatorIndicators = ((l2r ? "LTR " : "RTL ") + checkKeyboard()).toCharArray();
	}

	/**
	 * Flips the screen orientation. The input fields of the conversed form are reversed, so they
	 * keep their reading order on the mirrored screen.
	 */
	public void changeBidiOrientation() {
		synchronized (this) {
			l2r = !l2r;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					Tui3270Form.Item item = owner[r][c];
					if (item != null && (c == 0 || owner[r][c - 1] != item)) {
						int e = c;
						while (e + 1 < cols && owner[r][e + 1] == item) {
							e++;
						}
						for (int i = c, j = e; i < j; i++, j--) {
							char t = cells[r][i];
							cells[r][i] = cells[r][j];
							cells[r][j] = t;
						}
						item.typed = true;
					}
				}
			}
		}
		showVisualModeOperatorIndicators();
		invalidateAll();
	}
}
