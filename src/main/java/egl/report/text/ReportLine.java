package egl.report.text;

import com.ibm.egl.icu.text.BreakIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Keeps track of report output line positioning. Provides methods of tracking
 * where output column position is on a report row. Allows spaces to be used
 * to space the line.
 */
public class ReportLine implements Serializable {

	/**
	 * The value 70 is the serialized form's version; changing it makes earlier serialized lines
	 * unreadable.
	 */
	private static final long serialVersionUID = 70;
	/**
	 * Current column position.
	 */
	private int currentColumn;
	/**
	 * Report object associated with this line.
	 */
	private Report report;
	/**
	 * Should the line be set to the left margin position before outputting
	 * content.
	 */
	private boolean clean;

	/**
	 * Character break iterator. This is transient and is recreated after
	 * deserialization.
	 */
	transient BreakIterator characterIterator;

	/**
	 * Constructs a new report line for a specific report.
	 */
	public ReportLine(Report r) {
		// The break iterator must exist before any print, because textLength and trimToLength use
		// it.
		this.report = r;
		this.initTransientFields();
		reset();
	}

	/**
	 * Converts embedded tabs to blanks
	 * 
	 * @param printString String to convert embedded tabs in
	 */
	public String expandedTabs(String printString) {
		// Expands each tab to the next multiple of 8, counted from the absolute column (left
		// margin included). With currentColumn 1 and left margin 0, "ab\tc" becomes "ab" plus 6
		// blanks plus "c", so "c" lands at offset 8.
		String tempString = "";
		int stringPos, tab = 8;
		// Calculate currentColumn position.
		int col = this.currentColumn + this.report.getLeftMargin() - 1;

		stringPos = printString.indexOf('\t');
		if (stringPos == -1) {
			return printString;
		}

		// tempString already holds earlier expansions, so each stop is measured from the start of
		// the output rather than the raw input.
		while ((stringPos = printString.indexOf('\t')) != -1) {
			tempString = tempString + printString.substring(0, stringPos);

			if (stringPos != (printString.length() - 1)) {
				printString = printString.substring(stringPos + 1);
			} else {
				printString = "";
			}

			// tab is always 1 to 8, so the substring of the 50-blank literal stays in range.
			tab = 8 - ((col + tempString.length()) % 8);
			tempString = tempString + "                                                  ".substring(0, tab);
		}

		tempString = tempString + printString;
		return tempString;
	}

	/**
	 * returns the value of the isClean flag.
	 * */
	public boolean getClean() {
		return clean;
	}

	/**
	 * Returns the current report column position.
	 */
	public int getCurrentColumn() {
		return currentColumn;
	}

	/**
	 * Output a string to the report. Expands embedded tabs. Adds the string to
	 * the current line at the relative position.
	 */
	public void print(String value) {
		print(value, null, false);
	}

	/**
	 * Output a string to the report at a given column position offset.
	 */
	public void print(String value, int newColumn) {
		print(value, Integer.valueOf(newColumn), false);
	}

	/**
	 * Output a string to the report at a given column position offset.
	 */
	public void print(String value, int newColumn, boolean truncate) {
		print(value, Integer.valueOf(newColumn), truncate);
	}

	/**
	 * Outputs a string to the report at a column. Positions the output before
	 * writing. The output is only truncated when truncate is set.
	 * 
	 * @param value
	 *            String to output.
	 * @param newColumn
	 *            Column position to begin the output string.
	 */
	public void print(String value, Integer newColumn, boolean truncate) {
		int length = 0;
		int newCol = 0;
		boolean right = false;
		// A clean line first gets the left margin (spaces(0) adds it) and restarts at column 1.
		if (clean) {
			spaces(0);
			currentColumn = 1;
		}
		clean = false; // Reset, no longer clean.

		value = this.expandedTabs(value);
		length = textLength(value);
		newCol = length;

		// newColumn is a field width, and a negative width right-justifies. "abc" with -5 gives "
		// abc", with 5 it gives "abc  ". With truncate the text is cut to the width; without it
		// the width grows to fit the text.
		if (newColumn != null) {
			newCol = newColumn.intValue();
			if (newCol < 0) {
				right = true;
				newCol = -newCol;
			}
			if (truncate) {
				if (newCol < length) {
					value = trimToLength(value, newCol);
					length = newCol;
				}
			} else {
				if (newCol < length) {
					newCol = length;
				}
			}
		}

		// if it ends with a bidi char, append a LRM so the padding goes on the
		// right side.
		if (value.length() > 0 && isBidi(value.charAt(value.length() - 1))) {
			// add an LRM
			value += "\u200E";
		}

		// The padding goes before the text when right-justified and after it otherwise. spaces
		// also advances currentColumn, so the column ends at the old column plus the field width.
		if (right) {
			spaces(newCol - length);
			this.report.getReportDriver().print(value);
		} else {
			this.report.getReportDriver().print(value);
			spaces(newCol - length);
		}
		currentColumn += length;
	}

	/**
	 * @param c
	 *            - character to check
	 * @return true if c is in bidi
	 */
	private boolean isBidi(char c) {
		if (c > 0x0600 && c < 0x0676 || c > 0xFE70 && c < 0xFEFF || c > 0x0590 && c < 0x05ff) {
			return true;
		}
		return false;
	}

	/**
	 * Generate an end of line sequence. This ends the last line of output in
	 * the buffer.
	 */
	public void println() {
		report.getReportDriver().println();
		reset();
	}

	/**
	 * Sets the current position back to the left margin and makes the line
	 * clean.
	 */
	private void reset() {
		currentColumn = 1;
		clean = true;
	}

	/**
	 * Positions the current column position. If the position is greater than the
	 * current column position then it outputs enough spaces to extend the line.
	 */
	public void setCurrentColumn(int newColumn) {
		// This only moves forward; a column at or before the current one prints nothing and
		// changes nothing.
		if (newColumn > currentColumn) {
			this.spaces(newColumn - currentColumn);
		}
	}

	/**
	 * Outputs n spaces to the current line.
	 * 
	 * @param n
	 *            Number of spaces to output.
	 */
	public void spaces(int n) {
		// The column advances by n only. The left margin is printed on a clean line but never
		// counted in currentColumn.
		currentColumn += n;
		if (clean) {
			n += report.getLeftMargin();
		}
		clean = false;
		// Output is written in chunks of at most 50 because the blank literal is exactly 50 long.
		// Nothing is printed when n is zero or less.
		while (n > 50) {
			report.getReportDriver().print("                                                  ");
			n -= 50;
		}
		if (n > 0) {
			report.getReportDriver().print("                                                  ".substring(0, n));
		}
	}

	/**
	 * @return number of printable characters in the string, with surrogate
	 *         pairs counted once and control characters not counted
	 */
	public int textLength(String stringIn) {
		// An empty string returns early because the loop reads charAt(0) before checking bounds.
		if (stringIn.length() == 0) {
			return 0;
		}
		int charCount = 0;

		int i = 0;
		characterIterator.setText(stringIn);
		// Counts user-perceived characters: only the first char of each break-iterator cluster is
		// tested for control, so a surrogate pair or combining sequence counts once.
		do {
			// Control characters are not printable and do not count toward
			// the length on the report.
			if (!Character.isISOControl(stringIn.charAt(i++))) {
				charCount++;
			}
		} while ((i = characterIterator.next()) < stringIn.length());
		return charCount;
	}

	/**
	 * @param stringToTrim
	 *            string to be trimmed
	 * @param trimSize
	 *            number of printable characters to trim the string to
	 * @return trimmed string
	 */
	public String trimToLength(String stringToTrim, int trimSize) {
		if (stringToTrim == null) {
			return null;
		}
		// Fewer chars than trimSize means fewer printable characters as well, so no cut is needed.
		if (stringToTrim.length() < trimSize) {
			return stringToTrim;
		}
		if (trimSize < 0) {
			return stringToTrim;
		}
		if (trimSize == 0) {
			return "";
		}

		int i = 0;
		characterIterator.setText(stringToTrim);
		i = characterIterator.first();
		// Consumes whole clusters until trimSize printable characters are taken, so a cluster is
		// never split.
		do {
			// Control characters are not printable and do not count toward
			// the length on the report.
			if (!Character.isISOControl(stringToTrim.charAt(i))) {
				trimSize--;
			}
			i = characterIterator.next();
		} while (i < stringToTrim.length() && trimSize > 0);

		// Keep walking past trailing control characters so they are not lost.
		while (i < stringToTrim.length() && Character.isISOControl(stringToTrim.charAt(i))) {
			i = characterIterator.next();
		}
		return stringToTrim.substring(0, i);
	}

	/**
	 * Serialization methods
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The iterator is transient and must be rebuilt after default field reading, before the
		// line is used.
		in.defaultReadObject();
		initTransientFields();
	}

	/**
	 * Creates the transient break iterator.
	 */
	private void initTransientFields() {
		characterIterator = BreakIterator.getCharacterInstance();
	}

}
