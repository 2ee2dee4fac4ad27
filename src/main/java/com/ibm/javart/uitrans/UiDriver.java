package com.ibm.javart.uitrans;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.ui.gateway.UIGatewayServiceSessionData;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * What the UI drivers share. The UI program runs on a thread of its own; the gateway's request
 * thread and the program take turns, synchronized on the driver's lock. The gateway unlocks the
 * program (isGatewayLocked() becomes true), hands over the data of its call, notifies and waits;
 * the program runs until it converses, needs a JNDI lookup or ends, then clears the flag and
 * notifies. The UI data carries the program's screen out and the browser's answer in.
 */
public abstract class UiDriver {

	/** The driver of the UI program that runs on this thread. */
	private static final ThreadLocal<UiDriver> current = new ThreadLocal<UiDriver>();

	private UIGatewayServiceSessionData sessionData;
	private String uiProgramName = "";
	private String uiInputData;
	private String uiData;
	private int uiDataEncoding;
	private boolean uiTerminated;
	private Exception uiException;
	private boolean sessionTimedOut;

	/** The lock that the gateway synchronizes, waits and notifies on. */
	public abstract Lock getLock();

	/** The monitor of a driver, with the state of the turn that the gateway's calls read. */
	public abstract class Lock {
		private boolean gatewayLocked;
		private boolean needJndiLookup;
		private String jndiName;
		private Object jndiResult;
		private NamingException jndiError;
		private Object context;

		/** Lets the program run: the gateway waits until the program clears the flag. */
		public void unlockProgram() {
			gatewayLocked = true;
		}

		/** True while the program runs and the gateway has to wait. */
		public boolean isGatewayLocked() {
			return gatewayLocked;
		}

		/** The context of the gateway's request, which the program's thread sees as its own. */
		public void setContext(Object context) {
			this.context = context;
		}

		/** True when the program waits for the gateway to look up a JNDI name. */
		public boolean needJndiLookup() {
			return needJndiLookup;
		}

		/** Looks up the name that the program asked for, on the gateway's thread, where the server's naming context is. */
		public void jndiLookup() {
			try {
				jndiResult = new InitialContext().lookup(jndiName);
				jndiError = null;
			} catch (NamingException e) {
				jndiResult = null;
				jndiError = e;
			}
			needJndiLookup = false;
		}

		/** Runs the program on a new thread, which waits for the gateway's first unlock. */
		protected void start(final Program program) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					runProgram(program);
				}
			}, "UI program " + program._name());
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void setSessionData(UIGatewayServiceSessionData sessionData) {
		this.sessionData = sessionData;
	}

	public void setUIProgramName(String uiProgramName) {
		this.uiProgramName = uiProgramName;
	}

	public String getUIProgramName() {
		return uiProgramName;
	}

	/** The data of the call that starts the program, its input. */
	public void setUIInputData(String uiInputData) {
		this.uiInputData = uiInputData;
	}

	/** The data of a later call, the answer to the program's converse. */
	public void setUIData(String uiData) {
		this.uiData = uiData;
	}

	/** The data that the program gave for the browser; null when it ended. */
	public String getUIData() {
		return uiData;
	}

	public void setUIDataEncoding(int uiDataEncoding) {
		this.uiDataEncoding = uiDataEncoding;
	}

	public boolean isUITerminated() {
		return uiTerminated;
	}

	/** The error that ended the program, or null. */
	public Exception getUIException() {
		return uiException;
	}

	/** Wakes the program when its HTTP session times out: a waiting converse ends it. */
	public void notifyWaitingLockOnSessionTimeout() {
		Lock lock = getLock();
		synchronized (lock) {
			sessionTimedOut = true;
			lock.notifyAll();
		}
	}

	/** The driver of the UI program running on this thread, or null. */
	static UiDriver current() {
		return current.get();
	}

	String getUIInputData() {
		return uiInputData;
	}

	int getUIDataEncoding() {
		return uiDataEncoding;
	}

	/**
	 * On the program's thread: hands the data of a screen to the gateway and waits for the next
	 * call, whose data it returns. A timed-out session ends the program with EGL2304E.
	 */
	String converse(Program program, String data) throws JavartException {
		Lock lock = getLock();
		synchronized (lock) {
			uiData = data;
			trace("UI program " + program._name() + " conversing");
			handBack(lock);
			awaitTurn(program, lock);
			return uiData;
		}
	}

	/** On the program's thread: has the gateway look up the name on its request thread. */
	Object jndiLookup(Program program, String name) throws JavartException, NamingException {
		Lock lock = getLock();
		synchronized (lock) {
			lock.jndiName = name;
			lock.needJndiLookup = true;
			handBack(lock);
			awaitTurn(program, lock);
			if (lock.jndiError != null) {
				throw lock.jndiError;
			}
			return lock.jndiResult;
		}
	}

	private void runProgram(Program program) {
		Lock lock = getLock();
		current.set(this);
		try {
			synchronized (lock) {
				awaitTurn(program, lock);
			}
			trace("UI program " + program._name() + " starts");
			program._runUnit().start(program);
			uiException = program._runUnit().getFatalError();
		} catch (JavartException timedOut) {
			// The session ended before the program's first turn.
		} finally {
			synchronized (lock) {
				uiTerminated = true;
				uiData = null;
				trace("UI program " + program._name() + " ended");
				handBack(lock);
			}
			ServiceUtilities.removeContext();
			current.remove();
		}
	}

	/** Called holding the lock: the gateway may go on. */
	private void handBack(Lock lock) {
		lock.gatewayLocked = false;
		lock.notifyAll();
	}

	/** Called holding the lock: waits until the gateway unlocks the program, and takes its request context. */
	private void awaitTurn(Program program, Lock lock) throws JavartException {
		while (!lock.gatewayLocked && !sessionTimedOut) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				// The turn is still to come.
			}
		}
		if (sessionTimedOut) {
			trace("UI program " + program._name() + " ends: its session timed out");
			throw new JavartException("EGL2304E", JavartUtil.errorMessage(program, "EGL2304E", program._name()));
		}
		ServiceUtilities.storeContext(lock.context);
	}

	protected void trace(String text) {
		UIGatewayServiceSessionData data = sessionData;
		if (data != null && data.isTraceable()) {
			data.trace(text);
		}
	}
}
