// Stand-in for com.ibm.cics.server.IsCICS of the IBM JCICS API, which is not available outside a
// CICS region. Here a thread is in the region while it runs a task that
// CICSExecutorService.runAsCICS started.
package com.ibm.cics.server;

/**
 * Tells whether the JCICS API can be used from the current thread.
 */
public class IsCICS {

	/** 2 on a thread that runs a CICS task, else 0 (not in a CICS region). */
	public static int getApiStatus() {
		return Task.getTask() != null ? 2 : 0;
	}
}
