package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Transfer;

/**
 * Calls a Java program in the same JVM in a run unit of its own (remote communication type 27
 * for a Java program). The new run unit ends with the call: its resources are committed when the
 * program returns, exits or transfers, rolled back when it fails. A transfer runs the target in
 * that run unit before the call returns.
 */
public class JavaDistinctCaller extends LocalJavaCaller
{
	private static final long serialVersionUID = 70L;

	public JavaDistinctCaller()
	{
	}

	protected String protocol()
	{
		return "JAVADISTINCT";
	}

	/** Creates the program in a new run unit. */
	protected Program createProgram(Program caller, String shortName, String longName)
		throws JavartException
	{
		return RunUnit.loadProgramByNameInNewRU(longName);
	}

	protected void normalTermination(RunUnit ru, Program callee, String longName, int stackLevel)
	{
		DirectCaller.popCallee(ru, callee);
		try
		{
			ru.endRunUnit(callee);
		}
		catch (JavartException e)
		{
			// The resources report their own errors as the run unit's fatal error.
		}
	}

	protected void errorTermination(String progName, RunUnit ru, Program callee, Program caller,
		Exception ex, String longName, int stackLevel)
		throws JavartException
	{
		DirectCaller.popCallee(ru, callee);
		ru.endRunUnit(callee, ex);
		CallerUtil.callError(progName, ex, caller);
	}

	protected void transferTermination(String progName, RunUnit ru, Program callee, Program caller,
		Transfer xfer, String longName, int stackLevel)
		throws JavartException, Transfer
	{
		DirectCaller.popCallee(ru, callee);
		ru.start(ru.loadTransferTarget(xfer));
		if (ru.getFatalError() != null)
			CallerUtil.callError(progName, ru.getFatalError(), caller);
	}
}
