package egl.report.text;

import com.ibm.javart.JavartException;

import java.io.Serializable;

/**
 * A text report, the object behind a generated program's text-report variable. It writes
 * through one ReportDriver (standard output, memory, ...), keeps the line position in a
 * ReportLine, and calls the program's listener functions when the report starts and ends.
 */
public class Report implements Serializable {

	private static final long serialVersionUID = 70;

	private final ReportDriver driver;
	private final ReportLine line;
	private int leftMargin;

	/** Called by startReport, before anything is printed. */
	public textReportListener onFirstPageHeaderListener;
	/** Called by finishReport, before the driver is closed. */
	public textReportListener onLastPageTrailerListener;

	public Report(ReportDriver driver) {
		this.driver = driver;
		this.line = new ReportLine(this);
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	/** The blanks put before each line; they are not counted in the column. */
	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public ReportDriver getReportDriver() {
		return driver;
	}

	public void startReport() throws JavartException {
		fire(onFirstPageHeaderListener);
	}

	public void finishReport() throws JavartException {
		fire(onLastPageTrailerListener);
		driver.close();
	}

	public void print(String text) {
		line.print(text);
	}

	/** Prints the text in a field of the width; a negative width right-justifies. */
	public void print(String text, int width) {
		line.print(text, width);
	}

	/** As print(text, width), cutting the text to the width when truncate is set. */
	public void print(String text, int width, boolean truncate) {
		line.print(text, width, truncate);
	}

	public void spaces(int n) {
		line.spaces(n);
	}

	/** Moves forward to the column, 1-based, counted from the left margin. */
	public void column(int column) {
		line.setCurrentColumn(column);
	}

	public int getCurrentColumn() {
		return line.getCurrentColumn();
	}

	public void println() {
		line.println();
	}

	private void fire(textReportListener listener) throws JavartException {
		if (listener != null && listener.getMethod() != null) {
			listener.invoke(new Object[] { new ReportEvent(this) });
		}
	}
}
