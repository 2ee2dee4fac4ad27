package com.ibm.javart.uitrans;

import com.ibm.javart.DebugSupport;
import com.ibm.javart.DebugUtilities;
import com.ibm.javart.JavartException;
import com.ibm.javart.debug.BasicEventStream;
import com.ibm.javart.debug.CalledProgramPanel;
import com.ibm.javart.debug.EGLSourceNotFoundException;
import com.ibm.javart.debug.PartPanelEntry;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.Aliaser;

import java.io.IOException;
import java.net.Socket;

/**
 * Runs a UI program under the debugger for the UI gateway (CsoJavaDebugUI). The debug engine's
 * called-program panel tells, for the program's name, whether the debugger runs its source or
 * its generated Java: for generated Java, for a program the panel does not name, or when no
 * engine answers, startTransaction throws EGLSourceNotFoundException and the gateway runs the
 * generated program itself. Otherwise the part that the panel maps the name to (else the name
 * itself) runs from the debugger's classes (DebugSupport.classLoader), in a run unit of its own,
 * on a thread of its own.
 */
public class UIDebugUiDriver extends UiDriver {

	private final TransactionLock lock = new TransactionLock();
	private boolean stepInto;

	public UIDebugUiDriver() {
	}

	public TransactionLock getLock() {
		return lock;
	}

	/** Whether the debugger stops at the program's first statement. */
	public void setStepIntoUIProgram(boolean stepInto) {
		this.stepInto = stepInto;
	}

	public boolean stepIntoUIProgram() {
		return stepInto;
	}

	/** The lock of a UIDebugUiDriver. */
	public class TransactionLock extends UiDriver.Lock {

		public UIDebugUiDriver getDriver() {
			return UIDebugUiDriver.this;
		}

		/** Starts the program of the name (a qualified part name) under the debugger. */
		public void startTransaction(String name) throws JavartException, EGLSourceNotFoundException {
			PartPanelEntry entry = calledProgramPanel().findEntry(name);
			if (entry == null || entry.bypassSource()) {
				trace("UIDebugUiDriver: no debug source for " + name);
				throw new EGLSourceNotFoundException();
			}
			String part = entry.getPartMapping() == null ? name : entry.getPartMapping().trim();
			Thread thread = Thread.currentThread();
			ClassLoader previous = thread.getContextClassLoader();
			thread.setContextClassLoader(DebugSupport.classLoader);
			try {
				// The program's thread keeps the debugger's class loader.
				start(RunUnit.loadProgramByNameInNewRU(Aliaser.getAlias(part)));
			} finally {
				thread.setContextClassLoader(previous);
			}
		}

		/** The engine's answer to event 13; without an engine, a panel that names no program. */
		private CalledProgramPanel calledProgramPanel() {
			try {
				Socket[] sockets = DebugUtilities.getSocketsToEngine();
				try {
					BasicEventStream events = new BasicEventStream(sockets[0].getOutputStream(), sockets[0].getInputStream());
					CalledProgramPanel panel = events.sendGetCalledProgramPanel();
					events.sendTerminated(null);
					return panel;
				} finally {
					for (Socket socket : sockets) {
						socket.close();
					}
				}
			} catch (IOException | ClassNotFoundException e) {
				trace("UIDebugUiDriver: no called-program panel from the debug engine: " + e);
				return new CalledProgramPanel("");
			}
		}
	}
}
