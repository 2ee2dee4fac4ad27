package egl.report.text;

import java.io.Serializable;

/**
 * Where a text report's output goes: standard output, memory or another sink.
 */
public abstract class ReportDriver implements Serializable {

	private static final long serialVersionUID = 70;

	public ReportDriver() {
	}

	/** Adds text to the current line. */
	public abstract void print(String s);

	/** Ends the current line. */
	public abstract void println();

	/** Called at the end of the report. */
	public abstract void close();
}
