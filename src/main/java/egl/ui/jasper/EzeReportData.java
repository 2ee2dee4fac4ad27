package egl.ui.jasper;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.resources.Program;

public class EzeReportData extends Container
{
	/**
	 * @generated
	 */
	private static final long serialVersionUID = 70L;
	public StringValue sqlStatement;
	public StringValue connectionName;
	public AnyRef data;
	
	public EzeReportData(String recordName, Program ezeProgram){
		super( recordName, null );
		signature( "Tegl/ui/jasper/ReportData;" );
		sqlStatement = new StringItem( "sqlStatement", -2, "S;" );
		connectionName = new StringItem( "connectionName", -2, "S;" );
		data = new AnyRef("data");
		add( sqlStatement );
		add( connectionName );
		add(data);
	}
	
	public ArrayDataSource getJasperData() throws JavartException{
		return new ArrayDataSource((ContainerArray)data.value());
	}
	
	public Object clone() throws CloneNotSupportedException {
		EzeReportData cloned = (EzeReportData)super.clone();
		cloned.sqlStatement = (StringValue)sqlStatement.clone();
		cloned.connectionName = (StringValue)connectionName.clone();
		cloned.data = (AnyRef)data.clone();
		
		return cloned;
	}
}
