package com.ibm.javart.uitrans;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.JavartUtil;

import javax.naming.NamingException;

/**
 * The base of generated UI programs, which the UI gateway runs for a browser through a UI driver:
 * the program reads the data of the call that started it, and each converse shows the data of a
 * screen to the browser and returns the data of its next call. When the program ends, the browser
 * is told that it terminated.
 */
public class UIProgram extends Program {

	private static final long serialVersionUID = 70L;

	public UIProgram(String name, String alias, RunUnit ru, boolean isAllocateVars, boolean isFirstTime)
			throws JavartException {
		super(name, alias, ru, isAllocateVars, isFirstTime);
	}

	/** The data of the call that started the program. */
	public String _uiInputData() throws JavartException {
		return driver().getUIInputData();
	}

	/** The encoding of the browser's data, as the gateway's record gives it. */
	public int _uiDataEncoding() throws JavartException {
		return driver().getUIDataEncoding();
	}

	/** Shows the data of a screen to the browser and waits for its next call; returns that call's data. */
	public String _converse(String data) throws JavartException {
		return driver().converse(this, data);
	}

	/** Looks a JNDI name up on the gateway's request thread, where the server's naming context is. */
	public Object _jndiLookup(String name) throws JavartException, NamingException {
		return driver().jndiLookup(this, name);
	}

	private UiDriver driver() throws JavartException {
		UiDriver driver = UiDriver.current();
		if (driver == null) {
			throw new JavartException("EGL2305E", JavartUtil.errorMessage(this, "EGL2305E", _name()));
		}
		return driver;
	}
}
