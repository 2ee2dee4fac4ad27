package egl.core;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;

import java.io.Serializable;

/**
 * The system variables of a run unit.
 */
public class SysVar_Lib implements Serializable {

	private static final long serialVersionUID = 70L;

	/** The error code of the last statement, eight characters. */
	public CharValue errorCode = new CharItem("errorCode", -2, 8, false, "C8;");
}
