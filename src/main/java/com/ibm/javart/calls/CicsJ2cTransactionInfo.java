package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.RecoverableResource;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.LocalTransaction;

/**
 * The connection of J2C calls to one CICS connection factory, registered with the run unit while
 * it is open. In a server unit of work each interaction ends its own unit of work; in a client
 * unit of work the connection's local transaction holds the interactions until the run unit
 * commits or rolls back. Either way the connection is closed when the run unit commits, rolls
 * back or ends, and the next call opens a new one.
 */
public class CicsJ2cTransactionInfo implements RecoverableResource, Serializable
{
	private static final long serialVersionUID = 70L;

	/** True when each interaction ends its own unit of work (SYNCONRETURN). */
	final boolean serverUnitOfWork;

	/** The JNDI name of the connection factory of the open connection. */
	String serverName;
	transient Connection connection;
	transient LocalTransaction localTransaction;

	public CicsJ2cTransactionInfo( boolean serverUnitOfWork )
	{
		this.serverUnitOfWork = serverUnitOfWork;
	}

	/** Commits the local transaction (EGL0069E on failure) and closes the connection. */
	public void commit( RunUnit ru ) throws JavartException
	{
		end( ru, true );
	}

	/** Rolls the local transaction back (EGL0070E on failure) and closes the connection. */
	public void rollback( RunUnit ru ) throws JavartException
	{
		end( ru, false );
	}

	/** The run unit ends: whatever is still open is rolled back. */
	public void exit( RunUnit ru ) throws JavartException
	{
		end( ru, false );
	}

	/** A transfer ends the unit of work: it is committed. */
	public void transferCleanup( RunUnit ru, boolean isTransaction ) throws JavartException
	{
		end( ru, true );
	}

	private void end( RunUnit ru, boolean commit ) throws JavartException
	{
		Connection open = connection;
		LocalTransaction transaction = localTransaction;
		connection = null;
		localTransaction = null;
		serverName = null;
		ru.unregisterResource( this );
		if ( open == null )
			return;
		try
		{
			if ( transaction != null )
			{
				if ( commit )
					transaction.commit();
				else
					transaction.rollback();
			}
		}
		catch ( ResourceException e )
		{
			String id = commit ? "EGL0069E" : "EGL0070E";
			String code = e.getErrorCode() != null ? e.getErrorCode() : String.valueOf( e.getMessage() );
			throw new JavartException( id, JavartUtil.errorMessage( ru, id, new Object[] { code } ) );
		}
		finally
		{
			try
			{
				open.close();
			}
			catch ( ResourceException e )
			{
				// The unit of work has ended; a connection that cannot be closed is dropped.
			}
		}
	}
}
