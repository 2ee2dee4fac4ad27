/*
 * Collects report output in memory. print appends text to a pending line, and println moves that
 * text into a list of finished lines. Callers read those lines by index, trim or clear them, or
 * take them from the front one at a time.
 */
package egl.report.text;

import java.util.ArrayList;

public class ReportStringDriver extends ReportDriver {

	private static final long serialVersionUID = 70;

	private StringBuilder reportOut = new StringBuilder(200);

	private ArrayList<String> reportLines = new ArrayList<String>();

	@Override
	public void print(String s) {
		if (s != null)
			reportOut.append(s);
	}

	@Override
	public void println() {
		reportLines.add(reportOut.toString());
		reportOut.setLength(0);
	}

	@Override
	public void close() {
		// Nothing to close.
	}

	public int getNoOfLines() {
		return reportLines.size();
	}

	public String getLine(int line) {
		if (line >= 0 && line < reportLines.size())
			return reportLines.get(line);
		else
			return null;
	}

	public void clearReportLines() {
		reportLines.clear();
	}

	public void trim(int lines) {
		if (lines <= 0)
			reportLines.clear();
		else {
			if (reportLines.size() > lines) {
				reportLines.subList(lines, reportLines.size()).clear();
			}
		}
	}

	public String getNextReportLine() {
		String reportLine = null;
		if (reportLines.size() > 0) {
			reportLine = reportLines.get(0);
			reportLines.remove(0);
		}
		return reportLine;
	}
}
