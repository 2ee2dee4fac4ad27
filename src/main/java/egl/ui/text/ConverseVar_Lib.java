package egl.ui.text;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;

import java.io.Serializable;

/**
 * The converse variables of a run unit: the printer association that names the print job of
 * printed forms ("jobName[:destination]"), and the validation message number that the next
 * converse or printed form shows.
 */
public class ConverseVar_Lib implements Serializable {

	private static final long serialVersionUID = 70L;

	public CharValue printerAssociation = new CharItem("printerAssociation", -2, 128, false, "C128;");

	public IntValue validationMsgNum = new IntItem("validationMsgNum", -2, "I;");
}
