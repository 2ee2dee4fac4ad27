package com.ibm.javart.calls;

import com.ibm.connector2.cics.ECIChannelRecord;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.ByteStorageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls CICS programs through the J2C CICS ECI resource adapter (remote communication type 26),
 * with the arguments in a COMMAREA or, for the channel variant, in the containers of an
 * ECIChannelRecord (EGL-PARM-n, with an EGL-HEADER when an argument is of a special type, in
 * which case the call goes to the catcher program ELACSV7C). The run unit keeps one delegate of
 * each variant; it keeps one connection per connection factory and unit of work kind.
 */
public class CicsJ2cDelegate extends CicsJ2cCaller implements Caller
{
	private static final long serialVersionUID = 70L;

	/** Program called in place of the target when any argument is a special type. */
	private static final String EGL_CATCHER_NAME = "ELACSV7C";

	private final transient RunUnit runUnit;
	private final boolean channel;
	/** The transactions by connection factory and unit of work kind. */
	private transient Map<String, CicsJ2cTransactionInfo> transactions;

	/**
	 * @param runUnit the run unit whose trace the calls write to
	 * @param channel true to pass the arguments in a channel, false in a COMMAREA
	 */
	public CicsJ2cDelegate( RunUnit runUnit, boolean channel )
	{
		this.runUnit = runUnit;
		this.channel = channel;
	}

	public void call( String program, JavartSerializable[] args, CallOptions options, Program eglProgram )
		throws JavartException, ExitRunUnit
	{
		options = CallerUtil.finalizeOptions( options, eglProgram );
		String programName = CicsCallerUtil.getProgramName( program, options.getAlias() );
		String server = getServerName( programName, options );

		Trace trace = runUnit != null ? runUnit.getTrace() : eglProgram._runUnit().getTrace();
		if ( trace.traceIsOn( Trace.CALLS ) )
			trace.put( "    CALL cicsJ2c(" + program + " @" + server + ')' );
		if ( trace.traceIsOn( Trace.OPTIONS ) )
			trace.put( options );

		boolean serverUnitOfWork = options.getLuwControl() == 1;
		String key = server + ( serverUnitOfWork ? "/server" : "/client" );
		if ( transactions == null )
			transactions = new HashMap<String, CicsJ2cTransactionInfo>();
		CicsJ2cTransactionInfo info = transactions.get( key );
		if ( info == null )
		{
			info = new CicsJ2cTransactionInfo( serverUnitOfWork );
			transactions.put( key, info );
		}
		getConnection( options, programName, eglProgram, server, trace, info );

		ConversionAttributeSet cas = CicsCallerUtil.getConvAttrSet( eglProgram, options );
		ByteStorage[] buffers = new ByteStorage[args.length];
		byte[][] parmData = new byte[args.length][];
		try
		{
			ByteStorageUtil.argsToBytesCso7( eglProgram, args, buffers, cas, parmData );
		}
		catch ( JavartException e )
		{
			CallerUtil.paramPassingError( program, e, eglProgram );
		}
		CicsCallerUtil.traceData( trace, "Data before the call.", parmData );

		if ( channel )
		{
			ECIChannelRecord record =
				CicsJ2CCallerChannelUtil.createChannel( eglProgram, programName, args, parmData, options, cas );
			String target = programName;
			for ( int i = 0; i < args.length; i++ )
			{
				if ( ByteStorageUtil.isSpecialType( args[i] ) )
					target = EGL_CATCHER_NAME;
			}
			execute( eglProgram, server, record, interactionSpec( options, target ), info );
			CicsJ2CCallerChannelUtil.outputParameters( eglProgram, programName, record, args, parmData, (byte) 1,
				options );
		}
		else
		{
			CicsJ2CRecord record = new CicsJ2CRecord();
			record.setRecordName( CicsCallerUtil.getApplicationName( program, options.getAlias(),
				options.getParmForm() ) );
			record.setContents( CicsCallerUtil.buildCommArea( eglProgram, programName, args, parmData, options, cas ) );
			execute( eglProgram, server, record, setupInteraction( options, eglProgram, server, record, info ), info );
			processOutputParameters( args, options, eglProgram, server, parmData, record, info );
		}
	}
}
