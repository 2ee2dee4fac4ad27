/*
 * Checks a text report written through two drivers: standard output, and an in-memory driver whose
 * lines can be read, trimmed and cleared. ReportProgram prints three lines under a left margin of
 * 2, covering a tab, a right-justified field and a truncated field. Its header method serves as a
 * report listener, and the wrong* methods have shapes a listener must reject. One test also
 * serializes a program that has a listener and fires the copy.
 */
package egl.report.text;

import static org.junit.Assert.*;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class ReportTest {

	/** A program shaped like generated code, with a text report and listener functions. */
	public static class ReportProgram extends Program {
		private static final long serialVersionUID = 70L;
		public Report report;

		public ReportProgram(RunUnit ru, ReportDriver driver) throws JavartException {
			super("ReportProgram", "ReportProgram", ru, true, true);
			report = new Report(driver);
			report.setLeftMargin(2);
		}

		/** Three lines: a tab, a right-justified number, a truncated field. */
		public void writeLines() {
			report.print("a\tb");
			report.println();
			report.print("Total");
			report.print("42", -5);
			report.println();
			report.print("abcdefgh", 4, true);
			report.print("|");
			report.println();
		}

		public void header(ReportEvent event) {
			event.getReport().print("Header");
			event.getReport().println();
		}

		public int wrongReturn(ReportEvent event) {
			return 0;
		}

		public void wrongType(String s) {
		}

		public void wrongCount(ReportEvent e, ReportEvent f) {
		}
	}

	/**
	 * Each line starts with the two-space margin. The tab puts b at the ninth character, 42 is
	 * right-justified in five characters, and abcdefgh is cut to four characters.
	 */
	private static final String[] LINES = { "  a     b", "  Total   42", "  abcd|" };

	private static ReportProgram program(ReportDriver driver) throws JavartException {
		return new ReportProgram(new RunUnit(new JavartProperties()), driver);
	}

	@Test
	public void reportToStandardOutput() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is swapped for a buffer and restored in finally, so a failure does not
		// leave other tests writing into the buffer.
		System.setOut(new PrintStream(out, true));
		try {
			program(new ReportStdioDriver()).writeLines();
		} finally {
			System.setOut(stdout);
		}
		String nl = System.lineSeparator();
		// Each line ends with the platform line separator.
		assertEquals(LINES[0] + nl + LINES[1] + nl + LINES[2] + nl, out.toString());
	}

	@Test
	public void reportToMemoryReadTrimClear() throws Exception {
		ReportStringDriver driver = new ReportStringDriver();
		ReportProgram p = program(driver);
		p.writeLines();
		p.writeLines();
		p.writeLines();
		// Three calls give nine lines; getLine counts from zero and returns null past the last
		// line.
		assertEquals(9, driver.getNoOfLines());
		assertEquals(LINES[1], driver.getLine(1));
		assertNull(driver.getLine(9));
		driver.trim(3);
		assertEquals(3, driver.getNoOfLines());
		// After trim(3), the kept lines are the first three, and they are read in order.
		assertEquals(LINES[0], driver.getNextReportLine());
		assertEquals(LINES[1], driver.getNextReportLine());
		// With two of the three lines already read, trim(5) is expected to leave one line.
		driver.trim(5);
		assertEquals(1, driver.getNoOfLines());
		driver.trim(0);
		assertNull(driver.getNextReportLine());
	}

	@Test
	public void listenerFiredByReportEventAndSerialized() throws Exception {
		ReportStringDriver driver = new ReportStringDriver();
		ReportProgram p = program(driver);
		Method header = ReportProgram.class.getMethod("header", ReportEvent.class);
		p.report.onFirstPageHeaderListener = new textReportListener("onFirstPageHeaderListener", null, p, p, header);
		p.report.startReport();
		// Starting the report fires the first-page header listener, and its output gets the margin
		// too.
		assertEquals("  Header", driver.getLine(0));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(p);
		ReportProgram copy = (ReportProgram)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
				.readObject();
		copy.report.startReport();
		// Two lines mean the copied driver kept the first header line and the copied listener
		// fired again.
		assertEquals(2, ((ReportStringDriver)copy.report.getReportDriver()).getNoOfLines());
	}

	@Test
	public void listenerRejectsWrongMethods() throws Exception {
		ReportProgram p = program(new ReportStringDriver());
		textReportListener listener = new textReportListener("l", null, p);
		// A listener method must return void (EGL1901E) and take exactly one ReportEvent
		// (EGL1902E).
		String[][] cases = { { "wrongReturn", "EGL1901E" }, { "wrongType", "EGL1902E" }, { "wrongCount", "EGL1902E" } };
		for (String[] c : cases) {
			// Searching by name avoids spelling out each method's parameter types.
			for (Method m : ReportProgram.class.getMethods()) {
				if (m.getName().equals(c[0])) {
					try {
						listener.setMethod(m);
						fail(c[0]);
					} catch (JavartException e) {
						assertEquals(c[1], e.getMessageID());
						assertTrue(e.getMessage().startsWith(c[1] + " A text report listener"));
					}
				}
			}
		}
		// The rejected methods leave the listener with no method set.
		assertNull(listener.getMethod());

		// the empty listener calls a fitting function on its program
		ReportStringDriver driver = (ReportStringDriver)p.report.getReportDriver();
		listener.setMethod(ReportProgram.class.getMethod("header", ReportEvent.class));
		p.report.onFirstPageHeaderListener = listener;
		p.report.startReport();
		assertEquals("  Header", driver.getLine(0));
	}
}
