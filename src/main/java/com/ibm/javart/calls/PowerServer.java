package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;

import java.io.Serializable;

/**
 * What a Java wrapper calls generated programs through: the call itself and the control of the
 * units of work that the calls open.
 */
public interface PowerServer extends Serializable {

	/**
	 * Calls the program; with null options the calling program itself is run.
	 */
	void call(String progName, JavartSerializable[] args, CallOptions options, Program caller)
		throws JavartException, ExitRunUnit;

	/** Ends the run units and callers that the calls used. */
	void close() throws JavartException;

	/** Commits the recoverable callers and the run units. */
	void commit() throws JavartException;

	/** Commits the recoverable callers, and the run units too when commitRunUnits is true. */
	void commit(boolean commitRunUnits) throws JavartException;

	/** Rolls back the recoverable callers and the run units. */
	void rollBack() throws JavartException;

	/** Rolls back the recoverable callers, and the run units too when rollBackRunUnits is true. */
	void rollBack(boolean rollBackRunUnits) throws JavartException;
}
