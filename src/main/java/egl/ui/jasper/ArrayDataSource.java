package egl.ui.jasper;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.ref.ContainerArrayRef;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * This is a Data Source that returns information from an array of Rows.
 * The rows must be stored in one dimensional field itemed db table
 */

public class ArrayDataSource implements JRDataSource, Serializable
{
	private static final long serialVersionUID = 70L;
	private ContainerArray data;
	private int arrayIndex;

	/**
	 *
	 * @param rows The db table that will be used as the data rows.
	 */
	public ArrayDataSource(ContainerArray rows)
	{
		data = rows;
		arrayIndex = 0;
	}

	/**
	* This gets the next row in the Array
	* return true if their is another row, else false
	*/
	public boolean next(){
		// Rows are numbered from 1, so the first call moves to row 1; with 3 rows the calls return
		// true, true, true, then false.
		arrayIndex++;
		if(arrayIndex <= data.size()){
			return true;
		}
		else{
			// Resetting to 0 lets the same source be read again from the first row.
			arrayIndex = 0;
			return false;
		}
	}
	/**
	* Gets the Object value for a particular field
	* returns the the Object value for the column specified by field.
	*/
	public Object getFieldValue(JRField field) throws JRException{
		try {
			Container datarow = data.getElement(ReportLib_Lib.getCurrentProg(), arrayIndex);
			int size = datarow.size();
			for (int i = 0; i < size; i++){
				Storage item = datarow.content(i);
				// Field names match item names ignoring case; the first match wins, and no match
				// yields null.
				if (item.name().compareToIgnoreCase(field.getName()) == 0){
					return ReportLib_Lib.convertToJava(ReportLib_Lib.getCurrentProg(), item);
				}
			}
			return null;
		}
		catch(JavartException e){
			// Any runtime failure is reported as a JRException whose message names the field.
			String errString[] = {field.getName()};
			String exString = JavartUtil.errorMessage(ReportLib_Lib.getCurrentProg()._runUnit(), "EGL1710E", errString);
			throw new JRException(exString);
		}
	}

	/**
	* Returns a Data source that represents the child table of this data source.
	*/
	public ArrayDataSource getDataSource(String tableName)
		throws JavartException
	{
		Container datarow = data.getElement(ReportLib_Lib.getCurrentProg(), arrayIndex);
		int size = datarow.size();
		for (int i = 0; i < size; i++){
			Storage item = datarow.content(i);
			if (item.name().compareToIgnoreCase(tableName) == 0){
				// The matching item must be an array reference, or this cast fails.
				return new ArrayDataSource(((ContainerArrayRef)item).value());
			}
		}
		return null;
	}

	public ContainerArray getData(){
		return data;
	}
}
