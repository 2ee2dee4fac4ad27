package com.ibm.javart.calls;

import com.ibm.ctg.client.Channel;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;
import com.ibm.ctg.client.exceptions.ChannelException;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RecoverableResource;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ByteStorageUtil;
import com.ibm.javart.util.JavartUtil;

/**
 * Make calls to CICS servers through the ECI passing the parameters
 * in a channel
 */
public class CicsEciChannelCaller extends CicsEciCaller implements Caller, RecoverableResource
{
	private static final long serialVersionUID = 75;
	/**
	 * Program called in place of the target when any argument is a special type.
	 */
	private static final String EGL_CATCHER_NAME = "ELACSV7C";

	/**
	 * Constructor for CicsEciChannelCaller.
	 */
	public CicsEciChannelCaller()
	{
	}

	/* (non-Javadoc)
	 * @see com.ibm.javart.calls.CicsCaller#getTransaction(java.lang.String, byte[], com.ibm.javart.calls.CallOptions, com.ibm.javart.calls.CicsCaller.TransactionInfo)
	 */
	protected ECIRequest getTransaction(
		String transID,
		Channel channel,
		CallOptions options,
		CicsCaller.TransactionInfo callInfo )
		throws JavartException
	{
		String cicsHost = options.getLocation();
		String RUserID = CallerUtil.getRemoteUserId( options.getUserId(), caller );
		String RPasswd = CallerUtil.getRemotePassword( options.getPassword(), caller );
		String server = options.getServerID() == null ? "" : options.getServerID();

		if ( options.getLuwControl() == 1 )
		{
			// Server unit of work (LUW control 1). callInfo is not touched here, so it may be null
			// on this path.
			return new ECIRequest(
				12,
				cicsHost,
				RUserID,
				RPasswd,
				transID,
				server,
				channel,
				0,
				0 );
		}
		else
		{
			// Otherwise, client UnitOfWork
			String gtwyHost = options.getCtgLocation();
			String gtwyPort = options.getCtgPort().trim();
			String gtwyKeyStore = null;
			String gtwyKeyStorePass = null;
			// Key store and password are passed only for remote com type 28; otherwise both stay
			// null.
			if ( options.getRemoteComType() == 28 )
			{
				gtwyKeyStore = options.getCtgKeyStore();
				gtwyKeyStorePass = options.getCtgKeyStorePassword();
			}

			// gets or creates an open connection to the given CTG server
			callInfo.eciConn =
				getOpenConnection( gtwyHost, gtwyPort, gtwyKeyStore, gtwyKeyStorePass );

			// Connection and request are kept in callInfo, which handleClientUOW stores on this
			// caller.
			callInfo.transaction =
				new ECIRequest(
					12,
					cicsHost,
					RUserID,
					RPasswd,
					transID,
					server,
					channel,
					1,
					0 );
			return callInfo.transaction;
		}

	}
	
    /* (non-Javadoc)
     * @see com.ibm.javart.calls.Caller#call(java.lang.String, com.ibm.javart.JavartSerializable[], com.ibm.javart.calls.CallOptions, com.ibm.javart.resources.Program)
     */
    public void call(
      String program,
      JavartSerializable[] args,
      CallOptions options,
      Program eglProgram)
        throws JavartException, ExitRunUnit
    {
      // Set first because getTransaction, the trace output and the unit-of-work handlers read
      // them.
      this.caller = eglProgram;
      this.traceName = program;
  
      // Set up a buffer for data returned from the call
      Channel channel = null;
  
      options = CallerUtil.finalizeOptions(options, eglProgram);
      validateCallOptions(eglProgram, traceName, options );
      ConversionAttributeSet cas = CicsCallerUtil.getConvAttrSet(eglProgram, options);
      String transID = CicsCallerUtil.getProgramName(program, options.getAlias());
  
      Trace trace = eglProgram._runUnit().getTrace();
  
      if (trace.traceIsOn(Trace.CALLS))
      {
        // The password is never written to the trace; only a mask appears.
        trace.put(
          "    CALL cicsEci(" + traceName + " @" + options.getLocation() + ')' + JavartUtil.LINE_SEPARATOR
            + "        Remote User ID: " + options.getUserId()
            + JavartUtil.LINE_SEPARATOR + "        Remote Password: ********");
      }
      if (trace.traceIsOn(Trace.OPTIONS))
      {
        trace.put(options);
      }
  
      // array of objects used to hold the arguments to be passed between the
      // program and the called program - both input and output arguments
      //
      // parmData - array of data from all of the arguments byte form as used in
      // the
      // call to the called program
  
      ByteStorage[] argBS = new ByteStorage[args.length];
      byte[][] parmData = new byte[args.length][];
  
      // Get the storage for the arguments
      try
      {
        // Marshals every argument into parmData, one byte array per argument, in argument order.
        ByteStorageUtil.argsToBytesCso7(eglProgram, args, argBS, cas, parmData);
      }
      catch (JavartException e)
      {
        // Unable to set parameter data for the program
        CallerUtil.paramPassingError(traceName, e, eglProgram);
      }
  
      if (trace.traceIsOn(Trace.DATA))
      {
        // Dump withParms
        trace.put("Data before the call.");
        for (int i = 0; i < argBS.length; i++)
        {
          trace.put("Argument Data");
          trace.putBytes(parmData[i]);
        }
      }
      boolean generatePCB = false;
      try
      {
        channel = CicsCallerChannelUtil.createChannel(
          eglProgram,
          transID,
          args,
          parmData,
          options,
          cas);
      }
      catch (ChannelException e)
      {
        CallerUtil.callError(transID, e, eglProgram);
      }
      // Perform the UnitOfWork on the appropriate host for the call options.
      String programName = transID;
      // Only special types select ELACSV7C. Nullable method parameters, which also make
      // createChannel add a header, do not. The loop stops at the first match.
      for (int i = 0; i < args.length && !generatePCB; i++)
      {
        generatePCB |= ByteStorageUtil.isSpecialType(args[i]);
      }
      if (generatePCB)
        programName = EGL_CATCHER_NAME;
  
      // LUW control 1 runs a server unit of work; any other value runs a client one.
      if (options.getLuwControl() == 1)
      {
        handleServerUOW(eglProgram._runUnit(), programName, channel, options);
      }
      else
      {
        handleClientUOW(eglProgram._runUnit(), programName, channel, options);
      }
      // Output - put all of the data from the rawData back into
      // the parameters of the program.
  
      CicsCallerChannelUtil.outputParameters(
        eglProgram,
        transID,
        channel,
        args,
        parmData,
        (byte) 1,
        options);
    }


	/**
	 * Opens a connection, runs the request and closes the connection. On a JavartException it
	 * closes with false and rethrows; on success it closes with true.
	 */
	protected void handleServerUOW(
		RunUnit runUnit,
		String transactionID,
		Channel channel,
		CallOptions options )
		throws JavartException
	{
		String gtwyKeyStore = null;
		String gtwyKeyStorePass = null;
		if ( options.getRemoteComType() == 28 )
		{
			gtwyKeyStore = options.getCtgKeyStore();
			gtwyKeyStorePass = options.getCtgKeyStorePassword();
		}

		// gets or creates an open connection to the given CTG server
		JavaGateway eciConn =
			getOpenConnection(
				options.getCtgLocation(),
				options.getCtgPort(),
				gtwyKeyStore,
				gtwyKeyStorePass );

		// Passing a null callInfo relies on getTransaction taking the LUW control 1 branch, which
		// never touches it.
		ECIRequest transaction = getTransaction( transactionID, channel, options, null );
		
		try
		{
			Trace trace = caller._runUnit().getTrace();
			if ( trace != null && trace.traceIsOn( Trace.CALLS ) )
			{
				trace.put(
					"    Server UnitOfWork(" + transactionID + ")"
						+ JavartUtil.LINE_SEPARATOR
						+ "        Remote User ID: "
						+ transaction.Userid
						+ JavartUtil.LINE_SEPARATOR
						+ "        Remote Password: ********" );
			}

			callTransaction( runUnit, eciConn, transaction );
		}
		catch ( JavartException e )
		{
			closeConnection( eciConn, false );
			throw e;
		}

		closeConnection( eciConn, true );
	}

	/**
	 * Start the work under a client UnitOfWork and register this caller
	 * as a recoverable resource of the run unit.
	 * @param runUnit the run unit
	 * @param transactionID the program to call
	 * @param channel the channel holding the call parameters
	 * @param options the call options
	 * @throws JavartException
	 */
	public void handleClientUOW(
		RunUnit runUnit,
		String transactionID,
		Channel channel,
		CallOptions options )
		throws JavartException
	{
		CicsCaller.TransactionInfo callInfo =
			new CicsCaller.TransactionInfo(
				null,
				null,
				options.getLocation(),
				options.getServerID());

		ECIRequest transaction =
			getTransaction( transactionID, channel, options, callInfo );

		Trace trace = caller._runUnit().getTrace();
		if ( trace != null && trace.traceIsOn( Trace.CALLS ) )
		{
			trace.put(
				"    Client UnitOfWork("
					+ transactionID
					+ ")"
					+ JavartUtil.LINE_SEPARATOR
					+ "        Remote User ID: "
					+ transaction.Userid
					+ JavartUtil.LINE_SEPARATOR
					+ "        Remote Password: ********");
		}

		callTransaction( runUnit, callInfo.eciConn, transaction );

		// Stored and registered only after callTransaction returns. If the call throws, this
		// caller is not registered with the run unit.
		this.transaction = callInfo;
		runUnit.registerResource( this );
	}

}
