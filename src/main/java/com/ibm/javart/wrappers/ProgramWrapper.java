/*
 * Lazily creates and caches the run unit and the program behind a program bean, with subclasses
 * supplying both through the two abstract factory methods. A run unit already held by a
 * SharedResourcePowerServer is reused, so programs called through that server share its
 * connections. The power server may be replaced until the run unit and program have both been
 * created.
 */
package com.ibm.javart.wrappers;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.PowerServer;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.JavartUtil;

/**
 * A JavaBean representation of a Program, for internal use.
 * 
 * This class should not be extended by the developer
 * 
 * @internal
 */
public abstract class ProgramWrapper extends JavaWrapper {
	private static final long serialVersionUID = 70l;

	public static final String changeLevel = "A3";
	
	protected PowerServer powerServer;
	
	private RunUnit runUnit;

	private Program program;

	public ProgramWrapper() {
	}

	/**
	 * @param powerServer power server to use for function calls from this program
	 */
	public ProgramWrapper(PowerServer powerServer) {
		this.powerServer = powerServer;
	}

	public PowerServer getPowerServer() {
		return powerServer;
	}

	public void setPowerServer(PowerServer powerServer){
		// The change is refused only when all three fields are already set; passing the same
		// instance again is always allowed.
		if (this.powerServer != null && this.runUnit != null && this.program != null)
			if (this.powerServer != powerServer)
				throw new IllegalStateException("The PowerServer cannot be changed once has been used.");
		this.powerServer = powerServer;
	}

	public RunUnit _runUnit() throws JavartException {
		if (runUnit == null) {
			if (powerServer instanceof SharedResourcePowerServer) {
				SharedResourcePowerServer srps = (SharedResourcePowerServer) powerServer;
				runUnit = srps.getRunUnit();
				if (runUnit == null){
					runUnit = _createRunUnit();
				}
			} else{
				runUnit = _createRunUnit();
			}
		}
		// This check runs on every call, not only at creation, so a run unit taken from a shared
		// power server also gets the default.
		if (runUnit.getProperties().get("vgj.jdbc.drivers")==null) {
			// default the JDBC driver property to java.lang.Object
			runUnit.getProperties().put("vgj.jdbc.drivers", "java.lang.Object");
		}
		return runUnit;
	}

	public Program _program() {
		if (program == null)
			try {
				program = _createProgram();
			} catch (JavartException e) {
				throw new RuntimeException(e);
			}
		return program;
	}

	protected void throwCaughtException(Exception caughtException) throws JavartException {
		if (caughtException instanceof JavartException) {
			throw (JavartException)caughtException;
		}
		// Any other exception is wrapped as EGL0099E, with its toString as the message insert;
		// building the message calls _program(), which may create the program.
		throw new JavartException("EGL0099E",
			JavartUtil.errorMessage(_program(), "EGL0099E", new Object[] {caughtException.toString()}));
	}
	protected abstract RunUnit _createRunUnit() throws JavartException;

	protected abstract Program _createProgram() throws JavartException;
}
