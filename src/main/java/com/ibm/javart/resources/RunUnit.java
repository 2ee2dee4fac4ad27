package com.ibm.javart.resources;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.FatalException;
import com.ibm.javart.JavartException;
import com.ibm.javart.calls.Callers;
import com.ibm.javart.debug.LogonProvider;
import com.ibm.javart.file.JavartFile;
import com.ibm.javart.forms.tui.Tui3270PrintJob;
import com.ibm.javart.sql.DatabaseManager;
import com.ibm.javart.sql.DatabaseManagerEJB;
import com.ibm.javart.sql.DatabaseManagerJ2EE;
import com.ibm.javart.sql.DatabaseManagerLwi;
import com.ibm.javart.util.JavartUtil;

import egl.core.StrLib_Lib;
import egl.core.SysVar_Lib;
import egl.ui.text.ConverseLib_Lib;
import egl.ui.text.ConverseVar_Lib;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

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
	private final HashMap<String, JavartFile> files = new HashMap<String, JavartFile>();
	private StrLib_Lib strLib;
	private SysVar_Lib sysVar;
	private ConverseVar_Lib converseVar;
	private ConverseLib_Lib converseLib;
	private boolean tuiPrintingActive;
	private JavartException fatalError;
	private int returnCode;
	private com.ibm.javart.flat.FlatItemFactory flatItemFactory;
	private transient DatabaseManager databaseManager;
	private transient InitialContext initialContext;
	private transient LogonProvider logonProvider;
	private Callers callers;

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
		return loadProgram(qualifiedName, Thread.currentThread().getContextClassLoader());
	}

	/** Creates the program of the given qualified class name, from the class loader, in this run unit. */
	public Program loadProgram(String qualifiedName, ClassLoader loader) throws JavartException {
		try {
			Class<?> programClass = Class.forName(qualifiedName, true, loader);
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

	/** The program that the transfer names, with the transferred record in its input record. */
	public Program loadTransferTarget(Transfer transfer) throws JavartException {
		Program target = loadProgram(transfer.getProgramName());
		if (transfer.getRecord() != null && target._inputRecord() != null) {
			ByteStorage record = new ByteStorage(0);
			transfer.getRecord().storeInBuffer(record);
			record.setPosition(0);
			target._inputRecord().loadFromBuffer(record, target);
		}
		return target;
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
					next = loadTransferTarget(t);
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
		if (tuiPrintingActive) {
			tuiPrintingActive = false;
			try {
				Tui3270PrintJob.closeAll();
			} catch (JavartException e) {
				if (fatalError == null) {
					fatalError = e;
				}
			}
		}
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

	/**
	 * Registers an open file under its logical name and as a resource, so that it is closed on a
	 * transfer and when the run unit ends.
	 */
	public void registerFile(JavartFile file) {
		files.put(file.fileDriver.logicalResourceName, file);
		registerResource(file);
	}

	public void unregisterFile(String logicalName) {
		files.remove(logicalName);
	}

	/** The open file of the logical name, or null. */
	public JavartFile getFile(String logicalName) {
		return files.get(logicalName);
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

	/** The pool of temporary flat items of this run unit, made when first asked for. */
	public com.ibm.javart.flat.FlatItemFactory getFlatItemFactory() {
		if (flatItemFactory == null) {
			flatItemFactory = new com.ibm.javart.flat.FlatItemFactory();
		}
		return flatItemFactory;
	}

	/**
	 * The run unit's database manager, made when first asked for and registered as a resource:
	 * property vgj.jdbc.manager selects connections from JNDI data sources (j2ee), the same with
	 * commits left to the container (ejb), from the LWI proxy data source (lwi), or else through
	 * the JDBC DriverManager, after loading the drivers in vgj.jdbc.drivers.
	 */
	public DatabaseManager getDatabaseManager(Program program) throws JavartException {
		if (databaseManager == null) {
			String kind = properties.get("vgj.jdbc.manager", "");
			DatabaseManager manager;
			if (kind.equalsIgnoreCase("j2ee")) {
				manager = new DatabaseManagerJ2EE(properties.getProperties(), new JndiResolver(this));
			} else if (kind.equalsIgnoreCase("ejb")) {
				manager = new DatabaseManagerEJB(properties.getProperties(), new JndiResolver(this));
			} else if (kind.equalsIgnoreCase("lwi")) {
				manager = new DatabaseManagerLwi(properties.getProperties(), program, new JndiResolver(this));
			} else {
				manager = new DatabaseManager(properties.getProperties());
			}
			try {
				manager.loadJdbcDrivers(program);
			} catch (ClassNotFoundException | LinkageError e) {
				throw new JavartException("EGL0008E", JavartUtil.errorMessage(this, "EGL0008E",
						new Object[] { properties.get("vgj.jdbc.drivers"), String.valueOf(e) }));
			}
			databaseManager = manager;
		}
		registerResource(databaseManager);
		return databaseManager;
	}

	/**
	 * Hands a JDBC connection of the host to the database manager under a name; it becomes the
	 * current connection. disconnectOption is 1 (close on commit and rollback), 2 (also on commit
	 * when no held result set is open), 3 (explicitly only) or 4 (never: only forgotten).
	 */
	public void addConnection(Connection connection, String name, int disconnectOption, Program program)
			throws JavartException {
		getDatabaseManager(program).addConnection(connection, name, disconnectOption, this);
	}

	/** The JNDI initial context of the run unit's environment, or null when none can be made. */
	public InitialContext getInitialContext() {
		if (initialContext == null) {
			try {
				initialContext = new InitialContext();
			} catch (NamingException e) {
				return null;
			}
		}
		return initialContext;
	}

	/** The host's provider of database and remote logons, or null. */
	public LogonProvider getLogonProvider() {
		return logonProvider;
	}

	public void setLogonProvider(LogonProvider logonProvider) {
		this.logonProvider = logonProvider;
	}

	/** The callers of the run unit's programs, made when first asked for. */
	public Callers getCallers() {
		if (callers == null) {
			callers = new Callers();
		}
		return callers;
	}

	/** The string library shared by the programs of this run unit. */
	public StrLib_Lib strLib() {
		if (strLib == null) {
			strLib = new StrLib_Lib(this);
		}
		return strLib;
	}

	/** Print jobs of text forms are open: the end of the run unit closes them. */
	public void setTuiPrintingActive() {
		tuiPrintingActive = true;
	}

	/** The converse variables shared by the programs of this run unit. */
	public ConverseVar_Lib converseVar() {
		if (converseVar == null) {
			converseVar = new ConverseVar_Lib();
		}
		return converseVar;
	}

	/** The text-form library shared by the programs of this run unit. */
	public ConverseLib_Lib converseLib() throws JavartException {
		if (converseLib == null) {
			converseLib = new ConverseLib_Lib(this);
		}
		return converseLib;
	}

	/** The system variables shared by the programs of this run unit. */
	public SysVar_Lib sysVar() {
		if (sysVar == null) {
			sysVar = new SysVar_Lib();
		}
		return sysVar;
	}
}
