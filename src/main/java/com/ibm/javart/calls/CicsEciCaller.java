package com.ibm.javart.calls;

import com.ibm.ctg.client.ECIRequest;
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
 * Make calls to CICS servers through the ECI of the CICS Transaction Gateway, passing the
 * arguments in a COMMAREA (remote communication types 8 and 28). With LUW control 1 the server
 * ends the unit of work with the call; else the unit of work stays open at the server until the
 * run unit commits or rolls back, for which this caller registers with the run unit.
 */
public class CicsEciCaller extends CicsCaller implements Caller, RecoverableResource
{
	private static final long serialVersionUID = 70L;

	/**
	 * The open client unit of work: its gateway connection and its last request. Null when none
	 * is open.
	 */
	protected transient CicsCaller.TransactionInfo transaction;

	public CicsEciCaller()
	{
	}

	/** The CICS program that the call runs. */
	protected String getApplicationName( String programName, String alias, long parmForm )
	{
		return CicsCallerUtil.getApplicationName( programName, alias, parmForm );
	}

	public void call( String program, JavartSerializable[] args, CallOptions options, Program eglProgram )
		throws JavartException, ExitRunUnit
	{
		this.caller = eglProgram;
		this.traceName = program;

		options = CallerUtil.finalizeOptions( options, eglProgram );
		validateCallOptions( eglProgram, traceName, options );
		ConversionAttributeSet cas = CicsCallerUtil.getConvAttrSet( eglProgram, options );
		String programName = CicsCallerUtil.getProgramName( program, options.getAlias() );
		String applicationName = getApplicationName( program, options.getAlias(), options.getParmForm() );

		Trace trace = eglProgram._runUnit().getTrace();
		if ( trace.traceIsOn( Trace.CALLS ) )
		{
			trace.put( "    CALL cicsEci(" + traceName + " @" + options.getLocation() + ')' + JavartUtil.LINE_SEPARATOR
				+ "        Remote User ID: " + options.getUserId()
				+ JavartUtil.LINE_SEPARATOR + "        Remote Password: ********" );
		}
		if ( trace.traceIsOn( Trace.OPTIONS ) )
		{
			trace.put( options );
		}

		ByteStorage[] argBS = new ByteStorage[args.length];
		byte[][] parmData = new byte[args.length][];
		try
		{
			ByteStorageUtil.argsToBytesCso7( eglProgram, args, argBS, cas, parmData );
		}
		catch ( JavartException e )
		{
			CallerUtil.paramPassingError( traceName, e, eglProgram );
		}
		CicsCallerUtil.traceData( trace, "Data before the call.", parmData );

		byte[] commArea = CicsCallerUtil.buildCommArea( eglProgram, programName, args, parmData, options, cas );
		byte[] reply;
		if ( options.getLuwControl() == 1 )
			reply = handleServerUOW( eglProgram._runUnit(), applicationName, commArea, options );
		else
			reply = handleClientUOW( eglProgram._runUnit(), applicationName, commArea, options );

		CicsCallerUtil.outputParameters( eglProgram, programName, reply, args, parmData, (byte) 1, options );
	}

	/**
	 * Runs the request in a client unit of work: the first request opens a connection and a unit
	 * of work at the server, and this caller registers with the run unit; a later request to the
	 * same system and transaction continues that unit of work on the same connection. It is a
	 * client unit of work even when the options name the server's (LUW control 1).
	 */
	public byte[] handleClientUOW( RunUnit runUnit, String transName, byte[] commarea, CallOptions callOptions )
		throws JavartException
	{
		if ( callOptions.getLuwControl() == 1 )
		{
			callOptions = callOptions.copy();
			callOptions.setLuwControl( 0 );
		}

		CicsCaller.TransactionInfo callInfo = new CicsCaller.TransactionInfo( null, null,
			callOptions.getLocation(), callOptions.getServerID() == null ? "" : callOptions.getServerID() );
		boolean continuing = transaction != null && transaction.equals( callInfo );
		ECIRequest request;
		if ( continuing )
		{
			callInfo = transaction;
			request = getTransactionExtended( transName, commarea, callOptions, callInfo );
		}
		else
		{
			request = getTransaction( transName, commarea, callOptions, callInfo );
		}

		Trace trace = caller._runUnit().getTrace();
		if ( trace.traceIsOn( Trace.CALLS ) )
		{
			trace.put( "    Client UnitOfWork(" + transName + ")" + JavartUtil.LINE_SEPARATOR
				+ "        Remote User ID: " + request.Userid + JavartUtil.LINE_SEPARATOR
				+ "        Remote Password: ********" );
		}

		try
		{
			callTransaction( runUnit, callInfo.eciConn, request );
		}
		catch ( JavartException e )
		{
			// The server backs out a unit of work whose request failed.
			closeConnection( callInfo.eciConn, false );
			if ( continuing )
			{
				transaction = null;
				runUnit.unregisterResource( this );
			}
			throw e;
		}
		if ( !continuing )
		{
			if ( transaction != null )
			{
				// A unit of work with another system or transaction is still open: end it first.
				commit( runUnit );
			}
			transaction = callInfo;
			runUnit.registerResource( this );
		}
		return request.Commarea;
	}

	/** Commits the open client unit of work at the server (EGL0069E on failure) and closes it. */
	public void commit( RunUnit ru ) throws JavartException
	{
		endUnitOfWork( ru, 2 );
	}

	/** Backs out the open client unit of work at the server (EGL0070E on failure) and closes it. */
	public void rollback( RunUnit ru ) throws JavartException
	{
		endUnitOfWork( ru, 4 );
	}

	/** The run unit ends after its commit or rollback: a unit of work still open is backed out. */
	public void exit( RunUnit ru ) throws JavartException
	{
		endUnitOfWork( ru, 4 );
	}

	/** A transfer ends the unit of work: it is committed. */
	public void transferCleanup( RunUnit ru, boolean isTransaction ) throws JavartException
	{
		endUnitOfWork( ru, 2 );
	}

	/**
	 * Flows a commit (extend mode 2) or a backout (4) for the open unit of work, then closes its
	 * connection. Nothing is open afterwards, even when the flow failed, so a second commit or
	 * rollback does nothing.
	 */
	private void endUnitOfWork( RunUnit ru, int extendMode ) throws JavartException
	{
		CicsCaller.TransactionInfo info = transaction;
		if ( info == null )
			return;
		transaction = null;
		ru.unregisterResource( this );
		ECIRequest last = info.transaction;
		ECIRequest request = new ECIRequest( 12, last.Server, last.Userid, last.Password, null, last.Transid,
			null, 0, extendMode, last.Luw_Token );
		Trace trace = ru.getTrace();
		if ( trace.traceIsOn( Trace.CALLS ) )
		{
			trace.put( "    Client UnitOfWork " + ( extendMode == 2 ? "commit" : "rollback" ) + "(" + last.Server + ")" );
		}
		try
		{
			callTransaction( ru, info.eciConn, request );
		}
		catch ( JavartException e )
		{
			closeConnection( info.eciConn, false );
			throw e;
		}
		closeConnection( info.eciConn, true );
	}
}
