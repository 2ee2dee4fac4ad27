/*
 * Sends a service function call to a CICS region using the inherited CICS caller steps. It drops
 * output-only storage parameters, adds an operation-name parameter and finalizes the call options.
 * It then converts the arguments to bytes, builds a communication area from them and submits it
 * through handleServerUOW. Finally it writes the returned bytes back into the arguments. The
 * inherited fields traceName and caller are set at the start of each call and used by the later
 * steps and error reports.
 */
package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.services.CicsProxy;
import com.ibm.javart.util.ByteStorageUtil;
import com.ibm.javart.util.JavartUtil;

import egl.core.ServiceInvocationException_Ex;
import egl.core.ServiceLib_Lib;

/**
 * Calls a function to be executed remotely on an OS/390 CICS System using the 
 * EXCI Information Bus.
 *
 */
public class ServiceCicsCaller extends CicsCaller 
{
	private static final long serialVersionUID = 70L;
	
	public ServiceCicsCaller()
	{
		super();
	}
		
	public void call( String funcname, String libraryname, CicsProxy cicsproxy, MethodParameter[] args, CallOptions callOptions ) 
	throws JavartException
	{
		// traceName is an inherited field set here so trace lines and parameter errors name both
		// parts, e.g. service Acct and function get give "Acct.get".
		traceName = cicsproxy.getServiceName() + "." + funcname;
				
		caller = cicsproxy.getProgram();
		// Get a copy of the args
		MethodParameter[] storageArgs = CallerUtil.removeOutStorageParams(args);
		
		CallOptions clonedcallOptions;
		
		// The operation name is added after output-only storage parameters are removed, so it is
		// converted and sent along with the remaining arguments.
		storageArgs = CallerUtil.addOperationNameParameter(caller, funcname, storageArgs);
		
		clonedcallOptions = CallerUtil.finalizeOptions(callOptions, caller);
		
		try{
			validateCallOptions(caller, traceName, clonedcallOptions);

			ConversionAttributeSet conversionAttributes = CicsCallerUtil.getConvAttrSet(caller, clonedcallOptions);
			// The application name is derived from the alias and parameter form of the finalized
			// options, not from the options passed in.
			String applid = CicsCallerUtil.getApplicationName("", clonedcallOptions.getAlias(), clonedcallOptions.getParmForm());
				
			Trace trc = caller._runUnit().getTrace();
			boolean tracing = trc.traceIsOn(Trace.CALLS);
	
			if (tracing)
					trc.put("    Service call cics(" + traceName + 
								   " @" + clonedcallOptions.getLocation()	+ ')' +
							JavartUtil.LINE_SEPARATOR +                         
							"        Remote User ID: " + clonedcallOptions.getUserId() +
							JavartUtil.LINE_SEPARATOR +                         
							"        Remote Password: ********");
	                       
			if (trc.traceIsOn(Trace.OPTIONS))
					trc.put(clonedcallOptions);
			
			// copy the parameters to a buffer and construct a comm area from it
	
			ByteStorage[] buffers =  new ByteStorage[storageArgs.length];
			// Each argument gets one converted byte array from argsToBytesCso7; the same arrays
			// feed the data trace, the communication area and the output processing.
			byte[][] ddBytes =  new byte[storageArgs.length][];
			
			try {
				ByteStorageUtil.argsToBytesCso7(caller, storageArgs, buffers, conversionAttributes, ddBytes);
			}
			catch (JavartException parmEx) {	
				CallerUtil.paramPassingError(traceName, parmEx, caller);
			}
			
			if (trc.traceIsOn(Trace.DATA)) {
				trc.put("Data before the call.");		
				for( int i = 0; i < buffers.length; i++ ){
					trc.put("Argument Data");	
						trc.putBytes(ddBytes[i]);
				}		
			}
				
			// build the communication area	
			byte[] commArea = CicsCallerUtil.buildCommArea(caller, cicsproxy.getServiceName(), storageArgs, ddBytes, clonedcallOptions, conversionAttributes);
			
			// submit the application
			byte[] ddOut = handleServerUOW(caller._runUnit(), applid, commArea, clonedcallOptions);
	
			// process the output params
			CicsCallerUtil.outputParameters(caller,traceName, ddOut, storageArgs, ddBytes, (byte)1, clonedcallOptions);
			return;
		}
		catch (ServiceInvocationException_Ex siex) {
			// Rethrown unchanged so that a service invocation exception is not wrapped a second
			// time by the handler below.
			throw siex;
		}
		catch (JavartException e) {
			// Any other failure becomes a service invocation exception with message EGL1628E,
			// carrying the function, service, original message ID and text.
			JavartUtil.throwEglServiceInvocationException(caller,
				"EGL1628E",
				new Object[] { funcname, cicsproxy.getServiceName(), e.getMessageID(),
				ServiceLib_Lib.getMessage(e)},
				e.getMessageID(), "", e); 
		}
	}
}
