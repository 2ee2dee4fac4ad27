package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.ref.ContainerArrayRef;
import com.ibm.javart.resources.EglExit;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.resources.Transfer;

/**
 * Implements the call and xfer for EGL and external Java programs
 * implemented in Java without extra protocol, such as JNI. This is not
 * used for calls over the network.
 *
 */
public abstract class LocalJavaCaller implements Caller
{
	private static final long serialVersionUID = 70L;

	/**
	 * Creates a LocalJavaCaller.
	 */
	public LocalJavaCaller()
	{
	}

	/**
	 * Calls the specified program.
	 *
	 * @param progName the name of the program that is being called
	 * @param args the actual arguments to be passed in
	 * @param options CallOptions settings
	 * @param caller the calling program
	 *
	 * @throws JavartException if any kind of error occurs
	 * @throws ExitRunUnit if an ExitRunUnit occurs
	 * @throws Transfer if a transfer occurs.
	 */
	public void call(String progName, 
	                   JavartSerializable[] args,
	                   CallOptions options,
	                   Program caller) 
      throws JavartException, ExitRunUnit, Transfer
	{
		// Only the alias and package name are taken from the options; no other CallOptions setting
		// affects a local call.
		call(progName, args, options.getAlias(), options.getPackageName(), caller);
	}

	public void call(String progName, 
	                   JavartSerializable[] args,
	                   String alias,
	                   String packageName, 
	                   Program caller) 
      throws JavartException, ExitRunUnit, Transfer
	{
		// Builds the name used to create the program: a non-empty alias replaces progName, then a
		// non-empty package is put in front. For example, "PGM" with alias "ALIAS" and package
		// "a.b" gives "a.b.ALIAS"; with both null or empty it stays "PGM".
		String longName = progName;
		if (alias != null && alias.length() > 0)
			longName = alias;

		if (packageName != null && packageName.length() > 0)
			longName = packageName + '.' + longName;

		RunUnit ru = caller._runUnit();
		Trace trace = ru.getTrace();
		// Kept in a local so the closing "returned OK" line is written under the same condition as
		// the opening CALL line.
		boolean tracing = trace.traceIsOn(Trace.CALLS);

		if (tracing)
			trace.put("    CALL " + protocol() + '(' + progName + ':' 
				         + longName + ')');
		if (trace.traceIsOn(Trace.OPTIONS))
		{
			trace.put("Call Options");
			trace.put("   Alias: "       + alias);
			trace.put("   PackageName: " + packageName);
		}

		Program callee = null; 
		try
		{
			// A JavartException from creating the program is reported through CallerUtil.callError
			// under the short name.
			callee = createProgram(caller, progName, longName);
		}
		catch (JavartException e)
		{
			CallerUtil.callError(progName, e, caller);
		}
		RunUnit calleeRU = callee._runUnit();

		JavartSerializable[] params = callee._parameters();
		// A null argument or parameter array counts as zero, so a null args with a parameterless
		// callee passes the count check.
		int argCount  = (args   != null) ? args.length   : 0;
		int paramCnt  = (params != null) ? params.length : 0;

		if (paramCnt != argCount)
		{
			CallerUtil.callError(progName, "EGL0076E",
			                           new Object [] { progName,
			                                           String.valueOf(paramCnt),
			                                       	    String.valueOf(argCount)},
			                           caller);
		}

		// Copy the program parameters to the called program. For most 
		// parameters, creates persistent referenes.
		Passer passer = null;
		// A passer is built only when the callee has parameters, so passer is null when
		// paramCnt is zero, and every later use checks for that.
		if (paramCnt != 0)
		{			
			// The fast passer is used only when the callee allows local passing; otherwise every
			// argument is copied by value through a byte buffer.
			passer = callee._canPassParamsLocal() ?
				new FastPasser(args, params, caller, callee, trace) :
				new BasicPasser(args, params, caller, callee, trace);
			try
			{
				passer.passIn();
			}
			catch (JavartException e)
			{
				CallerUtil.paramPassingError(progName, e, caller);
			}
		}

		// remember the call stack size so we can remove any items put on
		// the stack, without doing idiom checks, in case of transfer
		int stackLevel = callee._funcStackDepth();

		// execute the called program

		try
		{
			// Only the normal path and the generic Exception handler pop the callee in this
			// method.
			calleeRU.pushProgram(callee);
			callee._start();
			calleeRU.popProgram();
			normalTermination(calleeRU, callee, longName, stackLevel);
		}
		catch (ExitRunUnit eru)
		{
			// normal termination
			normalTermination(calleeRU, callee, longName, stackLevel);
			
			// determine whether this caller is a new run unit and should
			// be propagated in this case, or ignored
			if (calleeRU != caller._runUnit())
			{
				// caller called into new run unit, ignore this exception
			}
			else
			{
				// caller and callee run units are the same,
				// propagate up the exception 
				if (passer != null)
					passer.cleanup();
				// An ExitRunUnit in the caller's own run unit also ends the caller, so arguments
				// passed by reference are restored here and passOut is skipped. When the callee
				// ran in a new run unit, the exception stops here and the copy-back below still
				// runs.
				throw eru;
			}
		}
		catch (EglExit egle)
		{
			// EglExit ends only the callee; control continues to the copy-back of out and inout
			// arguments.
			normalTermination(calleeRU, callee, longName, stackLevel);
		}
		catch (Transfer xfer)
		{
			// Arguments passed by reference are restored to the callee's own parameters before the
			// transfer is handled. If the handling returns, nothing is copied back: the restored
			// parameters no longer hold the callee's values.
			if (passer != null)
				passer.cleanup();
			transferTermination(progName, calleeRU, callee, caller,
				                      xfer, longName, stackLevel);
			passer = null;
		}
		catch (Exception ex)
		{
			// _start did not return, so the popProgram in the try block was never reached.
			calleeRU.popProgram();
			if (passer != null)
				passer.cleanup();
			errorTermination(progName, calleeRU, callee, caller,
			                       ex, longName, stackLevel);
		}

		// Copy the args back to caller out or inout parameters
		if (passer != null) {
			try
			{
				passer.passOut();
			}
			catch (JavartException e)
			{
				CallerUtil.paramPassingError(progName, e, caller);
			}
		}

		// success
		caller.egl__core__SysVar.errorCode.setValue("00000000");
		if (tracing)
			trace.put("    CALL(" + progName + ") returned OK");
	}

	/**
	 * Implementatio dependent protocol name for error messages
	 */
	protected abstract String protocol();

	/**
	 * Instantiate the requested program.
	 *
	 * @param caller the calling program
	 * @param shortName the short name of the called program
	 * @param longName the longName of the called program
	 *
	 * @throws JavartException if the program cannot be instantiated
	 */
	protected abstract Program createProgram(Program caller, 
	                                         String shortName, String longName)
      throws JavartException;

	/**
	 * Common handling if the program path returns.
	 *
	 * @param ru the run unit of the called program
	 * @param callee the called program in an unknown state.
	 * @param longName the name to print in messages
	 * @param stackLevel the idiom stack level prior to the call
	 */
	protected abstract void
		normalTermination(RunUnit ru, Program callee, String longName, 
													int stackLevel);

	/**
	 * Internal handling of an Exception.
	 * Used to perform the actions required to unwind from an
	 * exception.
	 *
	 * @param progName the short name of the called program
	 * @param ru the run unit of the called program
	 * @param callee the called program
	 * @param caller the calling program
	 * @param ex the exception that caused the abort
	 * @param longName the long name of the called program
	 * @param stackLevel the idiom stack level prior to the call
	 *
	 * @throws JavartException on any error while ending the call
	 */
	protected abstract void
		errorTermination(String progName,
		                  RunUnit ru,
		                  Program callee,
		                  Program caller,
		                  Exception ex,
		                  String longName,
		                  int stackLevel)
 	  throws JavartException;

	/**
	 * Common handling if the call is transfered.
	 * By default this is handled like an error.
	 *
	 * @param progName the short name of the called program
	 * @param ru the run unit of the called program
	 * @param callee the called program in an unknown state.
	 * @param caller the calling program
	 * @param xfer object describing transfer operation
	 * @param longName the name to print in messages
	 * @param stackLevel the idiom stack level prior to the call
	 */
	protected void transferTermination(String progName,
		                  RunUnit ru,
		                  Program callee,
		                  Program caller,
	                           Transfer xfer,
	                           String longName,
	                           int stackLevel) 
  throws JavartException, Transfer
	{
		// By default a transfer out of a local call is ended the same way as an error.
		errorTermination(progName, ru, callee, caller, 
		                 xfer, longName, stackLevel);
	}

	/** 
	 * This abstraction is used to manage the parameter passing between
	 * the caller and this callee, in order to keep the classes attached
	 * to the callee smaller.
	 */
	static interface Passer
	{
		/**
		 * Runs before the callee starts.
		 */
		void passIn() throws JavartException;
		/**
		 * Runs after the callee ends without ExitRunUnit, Transfer or another exception.
		 */
		void passOut() throws JavartException;
		/** undoes the direct passing of parameters when the call does not return normally */
		void cleanup() throws JavartException;
	}

	/**
	 * Manage parameter passing without use of passParamLocalMethods.
	 */
	static class BasicPasser implements Passer
	{
		JavartSerializable[] args;
		JavartSerializable[] params;
		Program caller;
		Program callee;
		Trace tracer;
		/**
		 * A single scratch buffer is shared by every copy in both directions.
		 */
		ByteStorage data = new ByteStorage(64);
		boolean traceParams;
		
		BasicPasser(JavartSerializable[] args, JavartSerializable[] params,
	         Program caller, Program callee, Trace tracer)
		{
			this.args = args;
			this.params = params;
			this.caller = caller;
			this.callee = callee;
			this.tracer = tracer;
			// The parameter trace setting is read once, when the passer is built.
			this.traceParams = tracer.traceIsOn(Trace.DATA);
		}

		public void passIn() throws JavartException
		{
			if (traceParams)
				tracer.put("Data before the call.");
			
			// Copy the args to the called program
			for (int i = 0; i < args.length; i++) {
				// args and params are indexed together; call rejects a count mismatch before any
				// passer is built.
				CallerUtil.passData(args[i], params[i], 
											  data, caller, traceParams, tracer);
			}
		}

		public void passOut() throws JavartException
		{
			// The callee's parameters are read again after the call instead of reusing the array
			// from construction.
			JavartSerializable[] paramRefs = callee._parameters();
			if (traceParams)
				tracer.put("Data after the call.");
			
			// Copy the args back to caller out or inout parameters
			for (int i = 0; i < args.length; i++) {
				CallerUtil.passData(paramRefs[i], args[i], data, caller,
											  traceParams, tracer);
			}
		}

		/**
		 * Every argument was copied by value, so nothing was passed by reference and there is
		 * nothing to undo.
		 */
		public void cleanup() throws JavartException
		{
			// done in passOut
		}
	}

	/**
	 * Passes arguments by reference where the caller allows it,
	 * tracking them so they can be restored afterwards.
	 */
	static class FastPasser extends BasicPasser
	{
	    // a non-null entry in this array means we called
	    // _passParamLocal on this argument for corresponding
	    // parameter
	    Object[] passedDirectly;

	    FastPasser(JavartSerializable[] args, JavartSerializable[] params,
	         Program caller, Program callee, Trace tracer)
		    {
		    super(args, params, caller, callee, tracer);
		    // One slot per argument, all null until passIn passes that argument directly.
		    this.passedDirectly = new Object[args.length];
		    }

	    public void passIn() throws JavartException
		    {
		    JavartSerializable arg;
		    JavartSerializable param;

		    if (traceParams)
			    tracer.put("Data before the call.");
			
		    for (int i = 0; i < args.length; i++) {
			    arg = args[i];
			    param = params[i];
			    // The array held by a ContainerArrayRef is tested and passed, not its holder; a
			    // null unwrapped value always goes through passData.
			    if (arg instanceof ContainerArrayRef)
				    // unwrap the reference
				    arg = (JavartSerializable)((ContainerArrayRef) arg).valueObject();
			    if (arg != null && caller._isReferencePassable(arg, param)) {
				    if (traceParams)
					    // use a simpler debug output if fast call
					    trace(arg);
				    // Records the object handed over, so that passOut and cleanup give the callee
				    // back params[i] for this slot.
				    passedDirectly[i] = arg;
				    // When referencePassable() returns 2, lcup runs with the callee first; passOut
				    // and cleanup run it with caller and callee swapped.
				    if (arg.referencePassable() == 2)
					    CallerUtil.lcup(callee, arg, caller);
				    callee._passParamLocal(i, passedDirectly[i]);
			    }
			    else {
				    CallerUtil.passData(arg, param, data, caller,
											  traceParams, tracer);
			    }
		    }
	    }

	    public void passOut() throws JavartException
		    {
		    JavartSerializable[] paramRefs = callee._parameters();
		    JavartSerializable ref = null;

		    if (traceParams)
			    tracer.put("Data after the call.");
			
		    for (int i = 0; i < args.length; i++) {
			    ref = args[i];
			    if (ref instanceof ContainerArrayRef)
				    // unwrap the reference
				    ref = (JavartSerializable)((ContainerArrayRef) ref).valueObject();
			    // The direct path is taken only if the callee still holds the object it was given.
			    // An argument whose unwrapped value is null and that came from a ContainerArrayRef
			    // is repointed at the callee's array. In every other case the callee's value is
			    // copied back by value.
			    if (passedDirectly[i] != null && ref == paramRefs[i]) {
				    if (traceParams)
					    // use a simpler debug output
					    trace(ref);
				    if (ref.referencePassable() == 2)
					    CallerUtil.lcup(caller, ref, callee);
				    // Gives the callee its own parameter object back, so the caller's argument is
				    // no longer shared.
				    callee._passParamLocal(i, params[i]);
			    }
			    else if (ref == null && args[i] instanceof ContainerArrayRef) {
				    ((ContainerArrayRef) args[i]).update((ContainerArray) paramRefs[i]);
			    }
			    else {
				    CallerUtil.passData(paramRefs[i], ref, data, caller,
											  traceParams, tracer);
			    }
		    }
	    }

	    /**
	     * Used when the call does not end normally: it undoes only the direct passes and copies no
	     * values back.
	     */
	    public void cleanup() throws JavartException
		    {
		    for (int i = 0; i < args.length; i++) {
			    if (passedDirectly[i] != null) {
				    JavartSerializable ref = (JavartSerializable) passedDirectly[i];
				    if (ref.referencePassable() == 2)
					    CallerUtil.lcup(caller, ref, callee);
				    callee._passParamLocal(i, params[i]);
			    }
		    }
	    }

	    private void trace(JavartSerializable ref) throws JavartException
		    {
		    // Rewinding first means getPosition after the store gives this argument's length; a
		    // 10-byte value leaves position 10, and 10 bytes are traced.
		    data.setPosition(0);
		    ref.storeInBuffer(data);
		    tracer.put("Argument Data");
		    tracer.putBytes(data.getBytes(), data.getPosition());
	    }
	}
}
