package egl.report.text;

import java.io.Serializable;

/**
 * What a text report passes to its listener functions: the report that fired the event.
 */
public class ReportEvent implements Serializable {

	private static final long serialVersionUID = 70;

	private final Report report;

	public ReportEvent(Report report) {
		this.report = report;
	}

	public Report getReport() {
		return report;
	}
}
