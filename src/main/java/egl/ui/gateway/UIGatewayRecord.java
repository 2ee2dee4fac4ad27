package egl.ui.gateway;

import com.ibm.javart.BooleanItem;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.ref.Null;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartRecordHelper;
import com.ibm.javart.util.ServiceUtilities;

/**
 * @generated
 */
public class UIGatewayRecord extends Container {
	private static final long serialVersionUID = 70L;
	public StringValue uiProgramName;
	public StringValue data;
	public IntValue dataEncoding;
	public BooleanValue terminated;

	/**
	 * @generated
	 */
	public UIGatewayRecord() throws JavartException {
		this( "UIGatewayRecord", null, ServiceUtilities.programInstance("UIGatewayRecord", false), -2, "Tegl/ui/gateway/UIGatewayRecord;" );
	}

	/**
	 * @generated
	 */
	public UIGatewayRecord(String recordName, Container parent, Program program, int attr, String sig) throws JavartException {
		super( recordName, parent, attr );
		signature( sig );
		ezeProgram = program;
		uiProgramName = new StringItem( "uiProgramName", -2, "S;" );
		add( uiProgramName );
		data = new StringItem( "data", -1, "?S;" );
		add( data );
		dataEncoding = new IntItem( "dataEncoding", -1, "?I;" );
		add( dataEncoding );
		terminated = new BooleanItem( "terminated", -2, "0;" );
		add( terminated );
	}

	/**
	 * @generated
	 */
	public Object clone() throws CloneNotSupportedException {
		UIGatewayRecord cloned = (UIGatewayRecord)(super.clone());
		cloned.uiProgramName = (StringValue)uiProgramName.clone();
		cloned.add( cloned.uiProgramName );
		cloned.data = (StringValue)data.clone();
		cloned.add( cloned.data );
		cloned.dataEncoding = (IntValue)dataEncoding.clone();
		cloned.add( cloned.dataEncoding );
		cloned.terminated = (BooleanValue)terminated.clone();
		cloned.add( cloned.terminated );

		return cloned;
	}

	/**
	 * @generated
	 */
	public String getUIProgramName(){
		return uiProgramName.getValue();	
	}
	
	/**
	 * @generated
	 */
	public void setUIProgramName(String value) throws JavartException {
		ezeProgram._setModified(this, "uiProgramName", this.uiProgramName, value);
		// if non-nullable - check if input is null
		if( value == null ) throw new NullPointerException();
		Assign.run(ezeProgram, this.uiProgramName, value );
	}


	/**
	 * @generated
	 */
	public String getUIProgramName_AsString() throws JavartException {
		return ezeProgram.egl__core__StrLib.clip( ezeProgram, this.uiProgramName.getValue() );
	}

	/**
	 * @generated
	 */
	public void setUIProgramName_AsString(String value) throws JavartException {
		ezeProgram._setModified(this, "uiProgramName", this.uiProgramName, value);
		if ( value == null ) {
			Assign.run(ezeProgram, this.uiProgramName, Null.NULL );
			return;
		}
		Assign.run(ezeProgram, this.uiProgramName, value );
	}

	/**
	 * @generated
	 */
	public String getdata(){
		// a null status of -1 marks a null value
		return data.getNullStatus() == -1 ? null: data.getValue();	
	}
	
	/**
	 * @generated
	 */
	public void setdata(String value) throws JavartException {
		ezeProgram._setModified(this, "data", this.data, value);
		if ( value == null ) {
			Assign.run(ezeProgram, this.data, Null.NULL );
			return;
		}
		Assign.run(ezeProgram, this.data, value );
	}


	/**
	 * @generated
	 */
	public String getdata_AsString() throws JavartException {
		return ezeProgram.egl__core__StrLib.clip( ezeProgram, this.data.getValue() );
	}

	/**
	 * @generated
	 */
	public void setdata_AsString(String value) throws JavartException {
		ezeProgram._setModified(this, "data", this.data, value);
		if ( value == null ) {
			Assign.run(ezeProgram, this.data, Null.NULL );
			return;
		}
		Assign.run(ezeProgram, this.data, value );
	}

	/**
	 * @generated
	 */
	public int getdataEncoding(){
		return dataEncoding.getValue();	
	}
	
	/**
	 * @generated
	 */
	public void setdataEncoding(int value) throws JavartException {
		Assign.run(ezeProgram, this.dataEncoding, value );
	}


	/**
	 * @generated
	 */
	public Integer getdataEncoding_AsInteger(){
		return new Integer(dataEncoding.getValue());	
	}

	/**
	 * @generated
	 */
	public void setitem1_AsInteger(Integer value) throws JavartException {
		ezeProgram._setModified(this, "dataEncoding", this.dataEncoding, value);
		if( value == null ) throw new NullPointerException();
		Assign.run(ezeProgram, this.dataEncoding, value );
	}

	/**
	 * @generated
	 */
	public boolean getterminated(){
		return terminated.getValue();	
	}
	
	/**
	 * @generated
	 */
	public void setterminated(boolean value) throws JavartException {
		Assign.run(ezeProgram, this.terminated, value );
	}


	/**
	 * @generated
	 */
	public Boolean getterminated_AsBoolean(){
		return terminated.getValue();	
	}

	/**
	 * @generated
	 */
	public void setterminated_AsBoolean(Boolean value) throws JavartException {
		ezeProgram._setModified(this, "terminated", this.terminated, value);
		if( value == null ) throw new NullPointerException();
		Assign.run(ezeProgram, this.terminated, value );
	}

	/**
	 * @generated
	 */
	public JavartRecordHelper helper(){
		if (ezeHelper == null) // if this is the first request, create the helper
		{
			ezeHelper = new UIGatewayRecord_Helper(ezeProgram);
		}//end if()
		return ezeHelper;
	}
}
