package egl.report.text;

/**
 * Writes report output to System.out.
 */

public class ReportStdioDriver extends ReportDriver {

	private static final long serialVersionUID = 70;

	public ReportStdioDriver() {
		super();
	}

	/**
	 * Called at the end of the run.
	 */
	public void close() {
		// Nothing to close or flush.
	}

	/**
	 * Write text to standard output.
	 */
	public void print(String s) {
		// A null string is ignored rather than printed as "null".
		if (s != null) {
			System.out.print(s);
		}
	}

	/**
	 * End of line. Writes a line separator to standard output.
	 */
	public void println() {
		System.out.println();
	}

}
