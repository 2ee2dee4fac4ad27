/*
 * Sends a service function call to CICS through a J2C connector. It finalizes the call options,
 * resolves the server name and registers the connection. It then converts the arguments to bytes,
 * after dropping output-only storage parameters and adding the operation name, and wraps them in a
 * CICS J2C record. That record is executed through an interaction and then read back into the
 * arguments. The transInfo field goes to each connector step, so connection, record, interaction
 * and output handling share one transaction state.
 */
package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.services.CicsJ2cProxy;
import com.ibm.javart.util.ByteStorageUtil;

/**
 * Class manages calls to CICS local J2C connector.
 *
 */
public class ServiceCicsJ2cCaller extends CicsJ2cCaller {
	private static final long serialVersionUID = 70L;
	
	/**
	 * Transaction information used for the J2C calls.
	 */
	private transient CicsJ2cTransactionInfo transInfo;
	
	/**
	 * Public constructor sets up the transaction information.
	 *
	 */
	public ServiceCicsJ2cCaller(){
		super();
		// Created once per caller instance and reused by every later call made through it.
		transInfo = new CicsJ2cTransactionInfo(true);
	}
	
	public void call( String funcname, String libraryname, CicsJ2cProxy cicsj2cproxy, MethodParameter[] args, CallOptions callOptions) throws JavartException {
		
			String pgmName = cicsj2cproxy.getServiceName();
			String inputOpName = pgmName + "." + funcname;
			Program prog = cicsj2cproxy.getProgram();
			
			String serverName;
	
			// The finalized options replace the parameter, so the server name, traces, record and
			// interaction all use them.
			callOptions = CallerUtil.finalizeOptions(callOptions, prog);
			
			serverName = getServerName(pgmName, callOptions);
			
			Trace trc = prog._runUnit().getTrace();
			boolean tracing = trc.traceIsOn(Trace.CALLS);
			if (tracing)
				trc.put("    CALL cicsJ2c(" + inputOpName +
						" @" + callOptions.getLocation() + ')');
			if (trc.traceIsOn(Trace.OPTIONS))
				trc.put(callOptions);
	
			MethodParameter[] storageArgs = CallerUtil.removeOutStorageParams(args);
			storageArgs = CallerUtil.addOperationNameParameter(prog, funcname, storageArgs);
			//	register the connection, if not already registered
			getConnection(callOptions, pgmName, prog, serverName, trc, transInfo);
			
			ConversionAttributeSet convAttrSet = CicsCallerUtil.getConvAttrSet(prog, callOptions);
			
			ByteStorage[] buffers =  new ByteStorage[storageArgs.length];
			byte[][] ddBytes =  new byte[storageArgs.length][];
			
			try {
				ByteStorageUtil.argsToBytesCso7(prog, storageArgs, buffers, convAttrSet, ddBytes);
			}
			catch (JavartException parmEx) {	
				// Conversion errors are reported under the "service.function" name built above.
				CallerUtil.paramPassingError(inputOpName, parmEx, prog);
			}
	
			if (trc.traceIsOn(Trace.DATA)) {
				trc.put("Data before the call.");			
				for( int i = 0; i < buffers.length; i++ ){
					trc.put("Argument Data");	
						trc.putBytes(ddBytes[i]);
				}	
			}
			//Create Cics Record with the proper input record
			CicsJ2CRecord cicsJ2CRecord = getCicsJ2CRecord(storageArgs, callOptions, prog, serverName, ddBytes, convAttrSet, transInfo);
			
	        // create the interaction and submit the application
			execute(prog, serverName, cicsJ2CRecord, setupInteraction(callOptions, prog, serverName, cicsJ2CRecord, transInfo), transInfo);
			// Output is read from the same record that was executed, with ddBytes mapping the
			// results back onto storageArgs.
			processOutputParameters(storageArgs, callOptions, prog, serverName, ddBytes, cicsJ2CRecord, transInfo);
	}
}
