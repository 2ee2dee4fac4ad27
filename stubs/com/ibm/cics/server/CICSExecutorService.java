// Stand-in for com.ibm.cics.server.CICSExecutorService of the IBM JCICS API, which is not
// available outside a CICS region. It runs the work as a task of the stand-in region
// (com.ibm.javart.calls.standin.CicsRegion) on a thread of its own.
package com.ibm.cics.server;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs Java work as a CICS task.
 */
public class CICSExecutorService {

	/** Starts the runnable as a new CICS task on a thread of its own; the result tells its end. */
	public static Future<?> runAsCICS(Runnable runnable) {
		FutureTask<Object> work = new FutureTask<Object>(runnable, null);
		Thread thread = new Thread(() -> Task.runAsTask(work), "CICS task");
		thread.setDaemon(true);
		thread.start();
		return work;
	}
}
