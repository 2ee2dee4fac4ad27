package com.ibm.javart.calls;

import com.ibm.cics.server.AbendException;
import com.ibm.cics.server.CicsConditionException;
import com.ibm.cics.server.IsCICS;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ByteStorageUtil;

/**
 * Link to CICS Program using Communication Area.
 *
 */
public class JCICSCaller implements Caller {
	private static final long serialVersionUID = 70L;

	/**
	 * Links to the target with a byte COMMAREA: the arguments are converted to bytes, packed,
	 * linked and then unpacked back into the same argument objects.
	 */
	public JCICSCaller() {
	}

	/**
	 * Invoke the given program using JCICS: make program arguments into a commarea, invoke the program, copy the
	 * commarea back into the arguments, and return.
	 * @param pgmExpr program name or JCL name
	 * @param usingList program arguments not counting the return code
	 * @param callOptions options specific to the number of parameters
	 * @param callingProgram EGL program that initiates the call
	 */
	@Override
	public void call(String pgmExpr, JavartSerializable[] usingList, CallOptions callOptions, Program callingProgram)
		throws JavartException, ExitRunUnit {
		String errorMsg;
		com.ibm.cics.server.Program cicsProgram;
		String cicsProgramExpr;
		String applicationName;
		String eglProgramName;
		String[] msgParms;
		int numberOfUsingArgs;
		JavartSerializable[] parameters;
		byte[][] bytes;
		ByteStorage[] byteStorage;
		byte[] commArea;
		CallOptions callOptionsFinal;
		ConversionAttributeSet converter;
		Trace trace;

		// Verify the use of JCICS; only status 2 allows the API to be used.
		if (IsCICS.getApiStatus() != 2) {
			errorMsg = "JCICS API not available.";
			// Status 1 means the API is present but disallowed. Any other value other than 2 gets
			// only the generic message.
			if (IsCICS.getApiStatus() == 1) {
				errorMsg = errorMsg + " API is disallowed.";
			}
			errorMsg = errorMsg + " Caller is not running in a CICS region.";
			CallerUtil.callError(pgmExpr, "EGL0150E", new String[] { pgmExpr, errorMsg }, callingProgram);
		}

		// Determine the CICS program to be called.
		cicsProgramExpr = pgmExpr;
		parameters = usingList;
		// All later settings come from the finalized options, not from the callOptions argument.
		callOptionsFinal = CallerUtil.finalizeOptions(callOptions, callingProgram);

		// applicationName is the CICS program that is linked. eglProgramName is what goes into the
		// COMMAREA and is used when unpacking.
		applicationName = CicsCallerUtil.getApplicationName(pgmExpr, callOptionsFinal.getAlias(), callOptionsFinal.getParmForm());
		eglProgramName = CicsCallerUtil.getProgramName(pgmExpr, callOptionsFinal.getAlias());
		numberOfUsingArgs = parameters.length;

		// Trace the call and the call options, if the trace options say to.
		trace = callingProgram._runUnit().getTrace();
		if (trace.traceIsOn(Trace.CALLS)) {
			trace.put("    CALL JCICS(" + cicsProgramExpr + " @" + callOptionsFinal.getLocation() + ')');
		}
		if (trace.traceIsOn(Trace.OPTIONS)) {
			trace.put(callOptionsFinal);
		}

		byteStorage = new ByteStorage[numberOfUsingArgs];
		bytes = new byte[numberOfUsingArgs][];

		// Prepare the ordered list of ByteStorage instances.
		converter = CicsCallerUtil.getConvAttrSet(callingProgram, callOptionsFinal);
		try {
			ByteStorageUtil.argsToBytesCso7(callingProgram, parameters, byteStorage, converter, bytes);
		} catch (JavartException e) {
			CallerUtil.paramPassingError(cicsProgramExpr, e, callingProgram);
		}
		// Trace data before call.
		if (trace.traceIsOn(Trace.DATA)) {
			trace.put("Data before the call.");
			for (int i = 0; i < byteStorage.length; i++) {
				trace.put("Argument Data");
				trace.putBytes(bytes[i]);
			}
		}

		// Convert the expanded parameters into the CommArea that will be passed to the target program.
		commArea = CicsCallerUtil.buildCommArea(callingProgram, eglProgramName, parameters, bytes, callOptionsFinal, converter);

		// Invoke the target program and copy back the results.
		cicsProgram = new com.ibm.cics.server.Program();
		cicsProgram.setName(applicationName);
		// SYNCONRETURN is requested only when LUW control equals 1.
		cicsProgram.setSyncOnReturn(callOptionsFinal.getLuwControl() == 1);

		try {

			// A system id is set only for a non-empty location; getLocation must not return null
			// here.
			if (!callOptionsFinal.getLocation().isEmpty()) {
				cicsProgram.setSysId(callOptionsFinal.getLocation());
			}
			
			if (callOptionsFinal.getServerID() != null) {
				cicsProgram.setTransId(callOptionsFinal.getServerID());
			}

			// The link returns its data in this same array, and outputParameters reads the results
			// from it.
			cicsProgram.link(commArea);

			CicsCallerUtil.outputParameters(callingProgram, eglProgramName, commArea, parameters, bytes, (byte) 1, callOptionsFinal);
		} catch (CicsConditionException exception) {
			// LINK failed, use CallerUtil to report the failure.
			msgParms = new String[] { applicationName, exception.getMessage() + ". RESP2=" + exception.getRESP2() };
			// Link failures are reported under applicationName, the name that was actually linked.
			CallerUtil.callError(applicationName, "EGL0150E", msgParms, callingProgram);
		} catch (AbendException exception) {
			// Transaction abended in the LINKed program, use CallerUtil to report the abend code.
			CallerUtil.callError(applicationName, "EGL0079E", new String[] { exception.getABCODE() }, callingProgram);
		}
	}
}
