package egl.ui.jasper;

import com.ibm.javart.Container;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.ref.ReportDataRef;
import com.ibm.javart.resources.Program;

import java.util.HashMap;

public class EzeReport extends Container
{
	/**
	 * @generated
	 */
	private static final long serialVersionUID = 70L;
	public StringValue reportDesignFile;
	public StringValue reportDestinationFile;
	public StringValue reportExportFile;
	public ReportDataRef reportData;
	private HashMap parameterMap;

	public EzeReport(String recordName, Program ezeProgram) {
		super( recordName, null );
		signature( "Tegl/ui/jasper/Report;" );
		reportDesignFile = new StringItem( "reportDesignFile", -2, "S;" );
		reportDestinationFile = new StringItem( "reportDestinationFile", -2, "S;" );
		reportExportFile = new StringItem( "reportExportFile", -2, "S;" );
		reportData = new ReportDataRef("reportData", new EzeReportData("reportData", ezeProgram) );

		parameterMap = new HashMap();
		add( reportDesignFile );
		add( reportDestinationFile );
		add( reportExportFile );
		add( reportData );
	}

	public HashMap getParameterMap(){
		return parameterMap;
	}

	public Object clone() throws CloneNotSupportedException {
		EzeReport cloned = (EzeReport)super.clone();
		cloned.reportDesignFile = (StringValue)reportDesignFile.clone();
		cloned.reportDestinationFile = (StringValue)reportDestinationFile.clone();
		cloned.reportExportFile = (StringValue)reportExportFile.clone();
		cloned.reportData = (ReportDataRef)reportData.clone();
		cloned.parameterMap = (HashMap)parameterMap.clone();

		return cloned;
	}
}
