package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Transfer;

import java.io.Serializable;

/**
 * One way of carrying out a call statement: in the same JVM, over TCP/IP, through CICS, as a
 * stored procedure. Callers hands out one per protocol.
 */
public interface Caller extends Serializable {

	/**
	 * Calls the program with the arguments, which hold the changed values afterwards.
	 *
	 * @param progName the name of the called program
	 * @param args the arguments
	 * @param options the linkage options
	 * @param caller the calling program
	 */
	void call(String progName, JavartSerializable[] args, CallOptions options, Program caller)
		throws JavartException, ExitRunUnit, Transfer;
}
