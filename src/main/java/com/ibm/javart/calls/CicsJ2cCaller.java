package com.ibm.javart.calls;

import com.ibm.connector2.cics.CICSTxnAbendException;
import com.ibm.connector2.cics.ECIConnectionSpec;
import com.ibm.connector2.cics.ECIInteractionSpec;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.JndiResolver;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;

import java.io.Serializable;

import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * The steps of a call to a CICS program through the J2C (JCA) CICS ECI resource adapter: the
 * connection factory is the one bound in JNDI under the location of the linkage options, the
 * COMMAREA travels in a CicsJ2CRecord named after the program, and an interaction runs it.
 */
public class CicsJ2cCaller implements Serializable
{
	private static final long serialVersionUID = 70L;

	public CicsJ2cCaller()
	{
	}

	/** The JNDI name of the connection factory: the location of the options. */
	public String getServerName( String programName, CallOptions options )
	{
		return options.getLocation().trim();
	}

	/**
	 * Opens a connection through the connection factory, under the options' user and password
	 * when there is a user, unless the transaction already has one to the same factory. In a
	 * client unit of work the connection's local transaction begins. The transaction registers
	 * with the run unit, which ends it. A factory that cannot be found gives EGL0150E.
	 */
	public void getConnection( CallOptions options, String programName, Program program, String server, Trace trace,
		CicsJ2cTransactionInfo info ) throws JavartException
	{
		if ( info.connection != null )
		{
			if ( server.equals( info.serverName ) )
				return;
			info.commit( program._runUnit() );
		}

		Object factory = null;
		try
		{
			factory = new JndiResolver( program._runUnit() ).jndiLookup( server );
		}
		catch ( NamingException e )
		{
			CallerUtil.callError( programName, "EGL0150E", new Object[] { programName,
				"The connection factory " + server + " was not found: " + e.getMessage() }, program );
		}
		if ( !( factory instanceof ConnectionFactory ) )
		{
			CallerUtil.callError( programName, "EGL0150E", new Object[] { programName,
				server + " is not a connection factory" }, program );
		}

		String userId = CallerUtil.getRemoteUserId( options.getUserId(), program );
		String password = CallerUtil.getRemotePassword( options.getPassword(), program );
		try
		{
			ConnectionFactory connectionFactory = (ConnectionFactory) factory;
			info.connection = userId.length() == 0 ? connectionFactory.getConnection()
				: connectionFactory.getConnection( new ECIConnectionSpec( userId, password ) );
			info.serverName = server;
			if ( !info.serverUnitOfWork )
			{
				info.localTransaction = info.connection.getLocalTransaction();
				info.localTransaction.begin();
			}
		}
		catch ( ResourceException e )
		{
			CallerUtil.callError( programName, e, program );
		}
		program._runUnit().registerResource( info );
		if ( trace != null && trace.traceIsOn( Trace.CALLS ) )
		{
			trace.put( "    " + ( info.serverUnitOfWork ? "Server" : "Client" ) + " UnitOfWork(" + server + ")" );
		}
	}

	/**
	 * The record of a service call: the COMMAREA of the arguments, named after the service
	 * program (the alias of the options).
	 */
	public CicsJ2CRecord getCicsJ2CRecord( JavartSerializable[] args, CallOptions options, Program program,
		String server, byte[][] parmData, ConversionAttributeSet cas, CicsJ2cTransactionInfo info )
	{
		CicsJ2CRecord record = new CicsJ2CRecord();
		record.setRecordName( CicsCallerUtil.getApplicationName( "", options.getAlias(), options.getParmForm() ) );
		record.setContents( CicsCallerUtil.buildCommArea( program, server, args, parmData, options, cas ) );
		return record;
	}

	/** The interaction that runs the record's program, under the options' transaction ID. */
	public ECIInteractionSpec setupInteraction( CallOptions options, Program program, String server,
		CicsJ2CRecord record, CicsJ2cTransactionInfo info )
	{
		return interactionSpec( options, record.getRecordName() );
	}

	/** The interaction that runs the program, under the options' transaction ID when it has one. */
	protected ECIInteractionSpec interactionSpec( CallOptions options, String programName )
	{
		ECIInteractionSpec spec = new ECIInteractionSpec();
		spec.setFunctionName( programName );
		if ( options.getServerID() != null && options.getServerID().trim().length() > 0 )
			spec.setTPNName( options.getServerID().trim() );
		return spec;
	}

	/**
	 * Runs the interaction on the transaction's connection with the record, which comes back
	 * changed. An abend gives EGL0079E; another failure of the adapter is reported as it is.
	 */
	public void execute( Program program, String server, Record record, InteractionSpec spec,
		CicsJ2cTransactionInfo info ) throws JavartException
	{
		Interaction interaction = null;
		try
		{
			interaction = info.connection.createInteraction();
			interaction.execute( spec, record, record );
		}
		catch ( CICSTxnAbendException e )
		{
			CallerUtil.callError( server, "EGL0079E", new Object[] { e.getAbendCode() }, program );
		}
		catch ( ResourceException e )
		{
			CallerUtil.callError( server, e, program );
		}
		finally
		{
			if ( interaction != null )
			{
				try
				{
					interaction.close();
				}
				catch ( ResourceException e )
				{
					// The interaction is done.
				}
			}
		}
	}

	/** Copies the COMMAREA that came back into the arguments. */
	public void processOutputParameters( JavartSerializable[] args, CallOptions options, Program program,
		String server, byte[][] parmData, CicsJ2CRecord record, CicsJ2cTransactionInfo info ) throws JavartException
	{
		CicsCallerUtil.outputParameters( program, server, record.getContents(), args, parmData, (byte) 1, options );
	}
}
