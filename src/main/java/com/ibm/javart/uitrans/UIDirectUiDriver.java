package com.ibm.javart.uitrans;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.RunUnit;

/**
 * Runs a generated UI program for the UI gateway (CsoJavaDirect): the program class that the
 * program's alias names runs in a run unit of its own, on a thread of its own, one turn per
 * gateway call.
 */
public class UIDirectUiDriver extends UiDriver {

	private final TransactionLock lock = new TransactionLock();

	public UIDirectUiDriver() {
	}

	public TransactionLock getLock() {
		return lock;
	}

	/** The lock of a UIDirectUiDriver. */
	public class TransactionLock extends UiDriver.Lock {

		public UIDirectUiDriver getDriver() {
			return UIDirectUiDriver.this;
		}

		/** Creates the program of the alias (a qualified class name) in a new run unit and starts it. */
		public void startTransaction(String alias) throws JavartException {
			start(RunUnit.loadProgramByNameInNewRU(alias));
		}
	}
}
