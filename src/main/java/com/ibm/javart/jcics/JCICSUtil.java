package com.ibm.javart.jcics;

import com.ibm.cics.server.CICSExecutorService;
import com.ibm.cics.server.IsCICS;

public class JCICSUtil {
	public static boolean isJCICSAvailable() {
		// API status 2 means the JCICS API can be used from this thread
		if (IsCICS.getApiStatus() == 2)
			return true;
		return false;
	}
	/**
	 * Runs the runnable through the CICS executor service so it executes as a CICS task.
	 */
	public static void startCICSThread(Runnable runnable) {
		CICSExecutorService.runAsCICS(runnable);
	}
}
