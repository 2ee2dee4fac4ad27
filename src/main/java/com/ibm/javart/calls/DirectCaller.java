package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Transfer;

/**
 * Calls a Java program in the same JVM and in the caller's run unit (remote communication type
 * 23 for a Java program). An error of the called program is the caller's error; a transfer out
 * of it goes on to the caller, so that the run unit starts the target in place of its programs.
 */
public class DirectCaller extends LocalJavaCaller
{
	private static final long serialVersionUID = 70L;

	public DirectCaller()
	{
	}

	protected String protocol()
	{
		return "DIRECT";
	}

	/** Creates the program in the caller's run unit. */
	protected Program createProgram(Program caller, String shortName, String longName)
		throws JavartException
	{
		return caller._runUnit().loadProgram(longName);
	}

	protected void normalTermination(RunUnit ru, Program callee, String longName, int stackLevel)
	{
		popCallee(ru, callee);
	}

	protected void errorTermination(String progName, RunUnit ru, Program callee, Program caller,
		Exception ex, String longName, int stackLevel)
		throws JavartException
	{
		popCallee(ru, callee);
		CallerUtil.callError(progName, ex, caller);
	}

	protected void transferTermination(String progName, RunUnit ru, Program callee, Program caller,
		Transfer xfer, String longName, int stackLevel)
		throws JavartException, Transfer
	{
		popCallee(ru, callee);
		throw xfer;
	}

	/**
	 * Takes the called program off its run unit's stack unless that was done already: the call
	 * pops it only on a normal return or an error.
	 */
	static void popCallee(RunUnit ru, Program callee)
	{
		if (ru.activeProgram() == callee)
			ru.popProgram();
	}
}
