package egl.core;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;

import java.io.Serializable;

/**
 * The system variables of a run unit.
 */
public class SysVar_Lib implements Serializable {

	private static final long serialVersionUID = 70L;

	/** The error code of the last statement, eight characters. */
	public CharValue errorCode = new CharItem("errorCode", -2, 8, false, "C8;");

	/** The code of the last SQL statement: 0 done, 100 no row, else the database's error code. */
	public IntValue sqlcode = new IntItem("sqlcode", -2, "I;");

	/** The SQL state of the last SQL statement, five characters. */
	public CharValue sqlState = new CharItem("sqlState", -2, 5, false, "C5;");
}
