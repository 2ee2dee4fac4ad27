package egl.ui.jasper;

import com.ibm.javart.BigintValue;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.CharValue;
import com.ibm.javart.DateValue;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.FloatValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.SmallfloatValue;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.Storage;
import com.ibm.javart.StringValue;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;
import com.ibm.javart.sql.DatabaseManager;
import com.ibm.javart.sql.DbConnection;
import com.ibm.javart.util.JavartUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

/**
 * The report library: fills a JasperReports design (EzeReport.reportDesignFile, a .jrxml that is
 * compiled or a compiled .jasper) from a database connection, an SQL statement or an array of
 * records, saves the filled report to reportDestinationFile and exports it to reportExportFile.
 */
public class ReportLib_Lib {

	/** Fill sources: the design's own query over reportData.connectionName. */
	public static final int DATA_SOURCE_DATABASE_CONNECTION = 0;
	/** reportData.sqlStatement run over reportData.connectionName. */
	public static final int DATA_SOURCE_SQL_STATEMENT = 1;
	/** The array of records in reportData.data. */
	public static final int DATA_SOURCE_REPORT_DATA = 2;

	public static final int EXPORT_PDF = 0;
	public static final int EXPORT_CSV = 1;
	public static final int EXPORT_HTML = 2;
	public static final int EXPORT_XML = 3;

	/** The program whose records the fill engine reads; inherited by the engine's own threads. */
	private static final InheritableThreadLocal<Program> currentProg = new InheritableThreadLocal<Program>();

	public static Program getCurrentProg() {
		return currentProg.get();
	}

	/** Sets a parameter of the design; an item is passed as its Java value. */
	public static void addReportParameter(Program program, EzeReport report, String name, Object value)
			throws JavartException {
		report.getParameterMap().put(name, value instanceof Storage ? convertToJava(program, (Storage)value) : value);
	}

	/**
	 * Fills the design from the source and saves the filled report to the destination file; an
	 * empty destination gets a temporary file, whose name is put in the field. Errors: EGL1711E.
	 */
	public static void fillReport(Program program, EzeReport report, int source) throws JavartException {
		String design = report.reportDesignFile.getValue();
		EzeReportData data = (EzeReportData)report.reportData.value();
		Program previous = currentProg.get();
		currentProg.set(program);
		try {
			JasperReport jasperReport = design.endsWith(".jrxml") ? JasperCompileManager.compileReport(design)
					: (JasperReport)JRLoader.loadObjectFromFile(design);
			Map<String, Object> params = new HashMap<String, Object>(report.getParameterMap());
			JasperPrint print;
			if (source == DATA_SOURCE_REPORT_DATA) {
				print = JasperFillManager.fillReport(jasperReport, params, data.getJasperData());
			} else if (source == DATA_SOURCE_SQL_STATEMENT) {
				try (PreparedStatement st = connection(program, data.connectionName.getValue())
						.prepareStatement(data.sqlStatement.getValue()); ResultSet rs = st.executeQuery()) {
					print = JasperFillManager.fillReport(jasperReport, params, new JRResultSetDataSource(rs));
				}
			} else {
				print = JasperFillManager.fillReport(jasperReport, params,
						connection(program, data.connectionName.getValue()));
			}
			if (report.reportDestinationFile.getValue().length() == 0) {
				File temp = File.createTempFile("report", ".jrprint");
				temp.deleteOnExit();
				report.reportDestinationFile.setValue(temp.getPath());
			}
			JRSaver.saveObject(print, report.reportDestinationFile.getValue());
		} catch (JRException | SQLException | IOException | ClassCastException e) {
			throw new JavartException("EGL1711E", JavartUtil.errorMessage(program, "EGL1711E",
					new Object[] { design, e.getMessage() }));
		} finally {
			currentProg.set(previous);
		}
	}

	/** Exports the filled report in the destination file to the export file. Errors: EGL1712E. */
	public static void exportReport(Program program, EzeReport report, int format) throws JavartException {
		String target = report.reportExportFile.getValue();
		try {
			JasperPrint print = (JasperPrint)JRLoader.loadObjectFromFile(report.reportDestinationFile.getValue());
			switch (format) {
				case EXPORT_PDF:
					JasperExportManager.exportReportToPdfFile(print, target);
					break;
				case EXPORT_HTML:
					JasperExportManager.exportReportToHtmlFile(print, target);
					break;
				case EXPORT_XML:
					JasperExportManager.exportReportToXmlFile(print, target, false);
					break;
				case EXPORT_CSV:
					JRCsvExporter csv = new JRCsvExporter();
					csv.setExporterInput(new SimpleExporterInput(print));
					csv.setExporterOutput(new SimpleWriterExporterOutput(target));
					csv.exportReport();
					break;
				default:
					throw new JRException("export format " + format);
			}
		} catch (JRException e) {
			throw new JavartException("EGL1712E", JavartUtil.errorMessage(program, "EGL1712E",
					new Object[] { target, e.getMessage() }));
		}
	}

	/**
	 * The named connection of the run unit, or the current one when the name is empty. None:
	 * EGL1713E.
	 */
	private static Connection connection(Program program, String name) throws JavartException {
		DatabaseManager manager = program._runUnit().getDatabaseManager(program);
		DbConnection con = name.length() == 0 ? manager.getCurrentConnection() : manager.getConnection(name);
		if (con == null) {
			throw new JavartException("EGL1713E", JavartUtil.errorMessage(program, "EGL1713E", name));
		}
		return con.getConnection();
	}

	/**
	 * The Java value of an item for the fill engine: String, Integer, Short, Boolean, Long, Double,
	 * Float, BigDecimal (fixed-point numbers) or java.util.Date, the text of other items, null for
	 * a null item, and other storage (records, arrays) as it is.
	 */
	public static Object convertToJava(Program program, Storage item) throws JavartException {
		if (!(item instanceof Value)) {
			return item;
		}
		Value value = (Value)item;
		if (value.getNullStatus() == -1) {
			return null;
		}
		if (value instanceof StringValue) {
			return ((StringValue)value).getValue();
		}
		if (value instanceof CharValue) {
			return ((CharValue)value).getValueAsString();
		}
		if (value instanceof IntValue) {
			return Integer.valueOf(((IntValue)value).getValue());
		}
		if (value instanceof SmallintValue) {
			return Short.valueOf(((SmallintValue)value).getValue());
		}
		if (value instanceof BooleanValue) {
			return Boolean.valueOf(((BooleanValue)value).getValue());
		}
		if (value instanceof BigintValue) {
			return Long.valueOf(((BigintValue)value).getValue());
		}
		if (value instanceof FloatValue) {
			return Double.valueOf(((FloatValue)value).getValue());
		}
		if (value instanceof SmallfloatValue) {
			return Float.valueOf(((SmallfloatValue)value).getValue());
		}
		if (value instanceof FixedPointValue) {
			return ((FixedPointValue)value).decimalValue(program);
		}
		if (value instanceof DateValue) {
			return ((DateValue)value).getValue(program).getTime();
		}
		return value.toConcatString(program);
	}
}
