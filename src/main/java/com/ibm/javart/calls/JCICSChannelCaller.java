package com.ibm.javart.calls;

import com.ibm.cics.server.AbendException;
import com.ibm.cics.server.Channel;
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
 * Link to CICS Program using Channels
 */
public class JCICSChannelCaller implements Caller {
	private static final long serialVersionUID = 70L;

	/**
	 * Same flow as JCICSCaller, but the arguments travel in channel containers instead of a
	 * COMMAREA.
	 */
	public JCICSChannelCaller() {
	}

	@Override
	public void call(String pgmExpr, JavartSerializable[] usingList, CallOptions callOptions, Program callingProgram)
		throws JavartException, ExitRunUnit {
		String errorMsg;
		com.ibm.cics.server.Program cicsProgram;
		String cicsProgramExpr;
		String eglProgramName;
		String[] msgParms;
		int numberOfUsingArgs;
		JavartSerializable[] parameters;
		byte[][] bytes;
		ByteStorage[] byteStorage;
		Channel commChannel = null;
		CallOptions callOptionsFinal;
		ConversionAttributeSet converter;
		Trace trace;
		boolean containsSpecialTypes = false;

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
		callOptionsFinal = CallerUtil.finalizeOptions(callOptions, callingProgram);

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

		// Convert the program parameters into a Channel that will be passed to the target program.
		try {
			// Any exception from building the channel, including ChannelErrorException, is
			// reported through callError.
			commChannel = JCICSCallerChannelUtil.createChannel(callingProgram, eglProgramName, parameters, bytes, callOptionsFinal, converter);
		} catch (Exception exception) {
			CallerUtil.callError(eglProgramName, exception, callingProgram);
		}

		// Determine if the calling program is calling a program with
		// special types like Strings or Nullables.
		for (int i = 0; i < parameters.length && containsSpecialTypes == false; i++) {
			containsSpecialTypes = ByteStorageUtil.isSpecialType(parameters[i]);
		}

		// Use ELACSV7C if we encounter a special type
		if (containsSpecialTypes) {
			// With special types the link goes to ELACSV7C, not to the EGL program. The EGL
			// program name reaches the channel only through createChannel.
			cicsProgramExpr = "ELACSV7C";
		} else {
			cicsProgramExpr = eglProgramName;
		}

		// Invoke the target program and copy back the results.
		cicsProgram = new com.ibm.cics.server.Program();
		cicsProgram.setName(cicsProgramExpr);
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

			// The callee returns its results in containers on this same channel, and
			// outputParameters reads them from it.
			cicsProgram.link(commChannel);

			JCICSCallerChannelUtil.outputParameters(
				callingProgram,
				eglProgramName,
				commChannel,
				parameters,
				bytes,
				(byte) 1,
				callOptionsFinal);
		} catch (CicsConditionException exception) {
			// LINK failed, use CallerUtil to report the failure.
			msgParms = new String[] { cicsProgramExpr, exception.getMessage() + ". RESP2=" + exception.getRESP2() };
			// Errors name cicsProgramExpr, which is ELACSV7C when special types were present.
			CallerUtil.callError(cicsProgramExpr, "EGL0150E", msgParms, callingProgram);
		} catch (AbendException exception) {
			// Transaction abended in the LINKed program, use CallerUtil to report the abend code.
			CallerUtil.callError(cicsProgramExpr, "EGL0079E", new String[] { exception.getABCODE() }, callingProgram);
		}
	}
}
