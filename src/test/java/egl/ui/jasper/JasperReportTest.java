/*
 * Checks the Jasper report library. A report is filled from a record array, from an SQL statement,
 * or through a named connection alone, then exported as CSV and PDF, and each failure has its own
 * message ID. Each test gets a fresh program and an EzeReport pointed at Fruit.jrxml, with a TITLE
 * parameter that supplies the first CSV line. ArrayDataSource is also walked directly to show how
 * nested arrays feed subreports.
 */
package egl.ui.jasper;

import static org.junit.Assert.*;

import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.ref.ContainerArrayRef;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import net.sf.jasperreports.engine.design.JRDesignField;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JasperReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A record shaped like generated code: a fruit's name and count. */
	public static class Fruit extends Container {
		private static final long serialVersionUID = 70L;
		public StringValue name = new StringItem("name", -2, "S;");
		public IntValue count = new IntItem("count", -2, "I;");

		public Fruit(String name, Container parent) {
			super(name, parent);
			add(this.name);
			add(count);
		}

		/**
		 * Replaces the two fields with copies and adds those copies to the clone, so the clone
		 * holds its own values.
		 */
		public Object clone() throws CloneNotSupportedException {
			Fruit c = (Fruit)super.clone();
			c.name = (StringValue)name.clone();
			c.count = (IntValue)count.clone();
			c.add(c.name);
			c.add(c.count);
			return c;
		}
	}

	private static final String[][] ROWS = { { "apple", "3" }, { "pear", "5" }, { "plum", "7" } };
	/**
	 * The first line holds the TITLE parameter, and the remaining lines are the rows in order.
	 */
	private static final String CSV = "Fruits,\napple,3\npear,5\nplum,7\n";

	private final Program program;
	private final EzeReport report;

	/**
	 * JUnit builds a new instance for each test, so no report state carries over between tests.
	 */
	public JasperReportTest() throws Exception {
		program = new Program("ReportProgram", "ReportProgram", new RunUnit(new JavartProperties()), true, true);
		report = new EzeReport("report", program);
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		report.reportDesignFile.setValue("src/test/java/egl/ui/jasper/Fruit.jrxml");
		StringItem title = new StringItem("title", -2, "S;");
		title.setValue("Fruits");
		ReportLib_Lib.addReportParameter(program, report, "TITLE", title);
	}

	private String exportCsv() throws Exception {
		// Each export goes to a fresh temporary file, which is then read back whole.
		report.reportExportFile.setValue(tmp.newFile().getPath());
		ReportLib_Lib.exportReport(program, report, ReportLib_Lib.EXPORT_CSV);
		return new String(Files.readAllBytes(new File(report.reportExportFile.getValue()).toPath()));
	}

	private ContainerArray fruits() throws JavartException {
		// One Fruit record is appended per row, in ROWS order.
		ContainerArray fruits = new ContainerArray("fruits", program, 0, 10, Integer.MAX_VALUE, new Fruit("fruit", null),
				"1TFruit;");
		for (String[] row : ROWS) {
			Fruit f = new Fruit("fruit", null);
			f.name.setValue(row[0]);
			f.count.setValue(Integer.parseInt(row[1]));
			fruits.appendObject(program, f);
		}
		return fruits;
	}

	@Test
	public void fillFromRecordsExportPdfAndCsv() throws Exception {
		((EzeReportData)report.reportData.value()).data.update(fruits());
		report.reportDestinationFile.setValue(tmp.newFile().getPath());
		ReportLib_Lib.fillReport(program, report, ReportLib_Lib.DATA_SOURCE_REPORT_DATA);
		assertEquals(CSV, exportCsv());
		report.reportExportFile.setValue(tmp.newFile().getPath());
		// The PDF export also reads the filled report, and page one must show a name and a count.
		ReportLib_Lib.exportReport(program, report, ReportLib_Lib.EXPORT_PDF);
		String text = new PdfTextExtractor(new PdfReader(report.reportExportFile.getValue())).getTextFromPage(1);
		assertTrue(text, text.contains("pear") && text.contains("7"));
	}

	@Test
	public void subreportSourceOverNestedArray() throws Exception {
		Container basket = new Container("basket", null);
		basket.add(new ContainerArrayRef("fruits", fruits(), "1TFruit;"));
		ContainerArray baskets = new ContainerArray("baskets", program, 0, 1, 1, basket, "1TBasket;");
		baskets.appendObject(program, basket);
		ArrayDataSource source = new ArrayDataSource(baskets);
		assertTrue(source.next());
		// The field is named fruits, so this lookup ignores case.
		ArrayDataSource child = source.getDataSource("FRUITS");
		JRDesignField field = new JRDesignField();
		field.setName("Count");
		// Two steps reach pear, whose Count is 5; this field name also differs in case.
		assertTrue(child.next() && child.next());
		assertEquals(Integer.valueOf(5), child.getFieldValue(field));
		assertNull(source.getDataSource("nuts"));
		// After the single basket, next returns false, and the test expects the following call to
		// start over.
		assertFalse(source.next());
		assertTrue(source.next());
	}

	@Test
	public void fillAndExportErrors() throws Exception {
		report.reportDesignFile.setValue("nosuch.jrxml");
		try {
			ReportLib_Lib.fillReport(program, report, ReportLib_Lib.DATA_SOURCE_REPORT_DATA);
			fail();
		} catch (JavartException e) {
			// A missing design file makes the fill fail.
			assertEquals("EGL1711E", e.getMessageID());
		}
		report.reportDestinationFile.setValue("nosuch.jrprint");
		try {
			ReportLib_Lib.exportReport(program, report, ReportLib_Lib.EXPORT_PDF);
			fail();
		} catch (JavartException e) {
			// A missing filled report makes the export fail.
			assertEquals("EGL1712E", e.getMessageID());
		}
	}

	@Test
	public void fillFromTableOverNamedConnection() throws Exception {
		String url = System.getProperty("javart.test.db.url", "jdbc:postgresql://localhost:5432/javart");
		Connection con = DriverManager.getConnection(url, "javart", "javart");
		try (Statement st = con.createStatement()) {
			// Dropping the table first makes every run start from the same three rows.
			st.execute("DROP TABLE IF EXISTS report_fruit");
			st.execute("CREATE TABLE report_fruit (name VARCHAR(10), count INTEGER)");
		}
		try (PreparedStatement ins = con.prepareStatement("INSERT INTO report_fruit VALUES (?, ?)")) {
			for (String[] row : ROWS) {
				ins.setString(1, row[0]);
				ins.setInt(2, Integer.parseInt(row[1]));
				ins.execute();
			}
		}
		program._runUnit().getProperties().put("vgj.jdbc.drivers", "org.postgresql.Driver");
		// Registers the connection under the name the report data refers to.
		program._runUnit().addConnection(con, "fruitdb", 3, program);
		EzeReportData data = (EzeReportData)report.reportData.value();
		data.connectionName.setValue("fruitdb");
		data.sqlStatement.setValue("SELECT name, count FROM report_fruit WHERE count > 3 ORDER BY name");
		ReportLib_Lib.fillReport(program, report, ReportLib_Lib.DATA_SOURCE_SQL_STATEMENT);
		// The statement keeps only counts above 3, so apple drops out.
		assertEquals("Fruits,\npear,5\nplum,7\n", exportCsv());
		ReportLib_Lib.fillReport(program, report, ReportLib_Lib.DATA_SOURCE_DATABASE_CONNECTION);
		// Filling through the connection alone is expected to give all three rows, even though
		// sqlStatement is still set.
		assertEquals(CSV, exportCsv());

		data.connectionName.setValue("nodb");
		try {
			ReportLib_Lib.fillReport(program, report, ReportLib_Lib.DATA_SOURCE_DATABASE_CONNECTION);
			fail();
		} catch (JavartException e) {
			// No connection is registered under nodb.
			assertEquals("EGL1713E", e.getMessageID());
		}
		con.close();
	}
}
