package com.ibm.javart.resources;

import com.ibm.javart.JavartException;

/**
 * A resource whose changes the run unit commits or rolls back: a database manager, a CICS
 * unit of work, an open file.
 */
public interface RecoverableResource {

	void commit(RunUnit ru) throws JavartException;

	void rollback(RunUnit ru) throws JavartException;

	/** Called when the run unit ends. */
	void exit(RunUnit ru) throws JavartException;

	/** Called when control is transferred to another program; isTransaction for a transaction. */
	void transferCleanup(RunUnit ru, boolean isTransaction) throws JavartException;
}
