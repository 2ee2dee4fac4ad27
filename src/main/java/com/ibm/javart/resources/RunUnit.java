package com.ibm.javart.resources;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.FatalException;
import com.ibm.javart.JavartException;
import com.ibm.javart.util.JavartUtil;

import egl.core.StrLib_Lib;
import egl.core.SysVar_Lib;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One execution of a main program and everything it calls in the same JVM: the properties, the
 * trace, the system libraries, the stack of active programs and the recoverable resources that
 * are committed or rolled back together.
 */
public class RunUnit implements Serializable {

	private static final long serialVersionUID = 70L;

	/** The return code of a run unit that ended with a fatal error. */
	public static final int FATAL_RETURN_CODE = 1;

	private final JavartProperties properties;
	private final Trace trace;
	private final LocalizedText localizedText;
	private final LinkedList<Program> programStack = new LinkedList<Program>();
	private final List<RecoverableResource> resources = new ArrayList<RecoverableResource>();
	private StrLib_Lib strLib;
	private SysVar_Lib sysVar;
	private JavartException fatalError;
	private int returnCode;

	public RunUnit(JavartProperties properties) {
		this.properties = properties;
		trace = new Trace(properties);
		localizedText = new LocalizedText(properties);
	}

	/**
	 * Creates a run unit and, in it, the program of the given qualified class name through its
	 * public (RunUnit) constructor.
	 */
	public static Program loadProgramByNameInNewRU(String qualifiedName) throws JavartException {
		return new RunUnit(new JavartProperties()).loadProgram(qualifiedName);
	}

	/** Creates the program of the given qualified class name in this run unit. */
	public Program loadProgram(String qualifiedName) throws JavartException {
		try {
			Class<?> programClass = Class.forName(qualifiedName, true, Thread.currentThread().getContextClassLoader());
			Constructor<?> constructor = programClass.getConstructor(RunUnit.class);
			return (Program)constructor.newInstance(this);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof JavartException) {
				throw (JavartException)e.getCause();
			}
			throw loadError(qualifiedName, e.getCause());
		} catch (Exception | LinkageError e) {
			throw loadError(qualifiedName, e);
		}
	}

	private JavartException loadError(String qualifiedName, Throwable cause) {
		return new FatalException("EGL0010E", JavartUtil.errorMessage(this, "EGL0010E",
				new Object[] { qualifiedName + ": " + cause }));
	}

	/**
	 * Runs the program as the main program of the run unit. ExitRunUnit and EglExit end it
	 * normally; a Transfer starts the target in its place. Any other exception becomes the fatal
	 * error and does not escape. Afterwards the resources are committed, or rolled back after a
	 * fatal error, and closed.
	 */
	public void start(Program program) {
		Program current = program;
		try {
			while (current != null) {
				Program next = null;
				pushProgram(current);
				try {
					current._start();
				} catch (ExitRunUnit | EglExit e) {
					// A normal end.
				} catch (Transfer t) {
					transferCleanup(false);
					next = loadProgram(t.getProgramName());
					if (t.getRecord() != null && next._inputRecord() != null) {
						ByteStorage record = new ByteStorage(0);
						t.getRecord().storeInBuffer(record);
						record.setPosition(0);
						next._inputRecord().loadFromBuffer(record, next);
					}
				} finally {
					popProgram();
				}
				current = next;
			}
		} catch (JavartException e) {
			fatalError = e;
		} catch (Exception e) {
			fatalError = new FatalException("EGL0099E", JavartUtil.errorMessage(this, "EGL0099E",
					new Object[] { String.valueOf(e) }));
		}
		endResources(fatalError == null);
		returnCode = fatalError == null ? 0 : FATAL_RETURN_CODE;
	}

	/**
	 * Runs a program for a Java wrapper or a called program that ends with its caller: EglExit is a
	 * normal end; ExitRunUnit and errors go to the caller.
	 */
	public void startWrapped(Program program) throws JavartException, ExitRunUnit {
		pushProgram(program);
		try {
			program._start();
		} catch (EglExit e) {
			// A normal end.
		} catch (JavartException e) {
			throw e;
		} catch (Exception e) {
			throw new FatalException("EGL0099E", JavartUtil.errorMessage(this, "EGL0099E",
					new Object[] { String.valueOf(e) }));
		} finally {
			popProgram();
		}
	}

	/** Ends the run unit: the resources are committed and closed. */
	public void endRunUnit(Program program) throws JavartException {
		endRunUnit(program, null);
	}

	/** Ends the run unit: the resources are rolled back when there was an error, else committed. */
	public void endRunUnit(Program program, Exception error) throws JavartException {
		if (error instanceof JavartException && fatalError == null) {
			fatalError = (JavartException)error;
		}
		endResources(error == null);
	}

	private void endResources(boolean commit) {
		for (RecoverableResource resource : new ArrayList<RecoverableResource>(resources)) {
			try {
				if (commit) {
					resource.commit(this);
				} else {
					resource.rollback(this);
				}
				resource.exit(this);
			} catch (JavartException e) {
				if (fatalError == null) {
					fatalError = e;
				}
			}
		}
		resources.clear();
	}

	private void transferCleanup(boolean isTransaction) throws JavartException {
		for (RecoverableResource resource : new ArrayList<RecoverableResource>(resources)) {
			resource.transferCleanup(this, isTransaction);
		}
	}

	/** Commits every registered resource. */
	public void commit() throws JavartException {
		for (RecoverableResource resource : new ArrayList<RecoverableResource>(resources)) {
			resource.commit(this);
		}
	}

	/** Rolls back every registered resource. */
	public void rollback() throws JavartException {
		for (RecoverableResource resource : new ArrayList<RecoverableResource>(resources)) {
			resource.rollback(this);
		}
	}

	public void registerResource(RecoverableResource resource) {
		if (!resources.contains(resource)) {
			resources.add(resource);
		}
	}

	public void unregisterResource(RecoverableResource resource) {
		resources.remove(resource);
	}

	public void pushProgram(Program program) {
		programStack.addFirst(program);
	}

	public void popProgram() {
		if (!programStack.isEmpty()) {
			programStack.removeFirst();
		}
	}

	/** The program that runs now, or null. */
	public Program activeProgram() {
		return programStack.peekFirst();
	}

	public JavartException getFatalError() {
		return fatalError;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public JavartProperties getProperties() {
		return properties;
	}

	public Trace getTrace() {
		return trace;
	}

	public LocalizedText getLocalizedText() {
		return localizedText;
	}

	/** The string library shared by the programs of this run unit. */
	public StrLib_Lib strLib() {
		if (strLib == null) {
			strLib = new StrLib_Lib(this);
		}
		return strLib;
	}

	/** The system variables shared by the programs of this run unit. */
	public SysVar_Lib sysVar() {
		if (sysVar == null) {
			sysVar = new SysVar_Lib();
		}
		return sysVar;
	}
}
