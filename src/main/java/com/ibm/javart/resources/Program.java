package com.ibm.javart.resources;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.Value;

import egl.core.StrLib_Lib;
import egl.core.SysVar_Lib;
import egl.ui.text.ConverseLib_Lib;
import egl.ui.text.ConverseVar_Lib;

import java.io.Serializable;

/**
 * The base of generated programs and libraries. A generated program has a public constructor
 * that takes its RunUnit, overrides _parameters() and _start(), and, when it has one,
 * _inputRecord(). The system libraries are shared by all programs of a run unit.
 */
public class Program implements Serializable {

	private static final long serialVersionUID = 70L;

	private static Program dummyProgram;

	private final String _name;
	private final String _alias;
	private transient RunUnit _runUnit;

	public StrLib_Lib egl__core__StrLib;
	public SysVar_Lib egl__core__SysVar;
	public ConverseVar_Lib egl__ui__text__ConverseVar;
	public ConverseLib_Lib egl__ui__text__ConverseLib;

	private transient boolean _preventSerialization;

	public Program(String name, String alias, RunUnit ru, boolean isAllocateVars, boolean isFirstTime)
			throws JavartException {
		this(name, alias, ru, isAllocateVars, isFirstTime, 6);
	}

	public Program(String name, String alias, RunUnit ru, boolean isAllocateVars, boolean isFirstTime,
			int eglRuntimeVersion) throws JavartException {
		_name = name;
		_alias = alias;
		_runUnit = ru;
		if (ru != null) {
			egl__core__StrLib = ru.strLib();
			egl__core__SysVar = ru.sysVar();
			egl__ui__text__ConverseVar = ru.converseVar();
			// The library is a program itself: it takes itself, which also ends the recursion.
			egl__ui__text__ConverseLib = this instanceof ConverseLib_Lib ? (ConverseLib_Lib)this : ru.converseLib();
		}
	}

	/**
	 * A program that runs nothing, in a run unit of its own, for the code that needs a Program
	 * and has none at hand.
	 */
	public static synchronized Program _dummyProgram() throws JavartException {
		if (dummyProgram == null) {
			dummyProgram = new Program("DummyProgram", "DummyProgram", new RunUnit(new JavartProperties()), false, true);
		}
		return dummyProgram;
	}

	public String _name() {
		return _name;
	}

	/** The program's alias, or its name when it has none. */
	public String _alias() {
		return _alias != null ? _alias : _name;
	}

	public RunUnit _runUnit() {
		return _runUnit;
	}

	/** The program's parameters, in order. */
	public JavartSerializable[] _parameters() {
		return new JavartSerializable[0];
	}

	/** The record that a transaction start loads its first buffer into, or null. */
	public Container _inputRecord() {
		return null;
	}

	/**
	 * Called by a record's setter, before it assigns the value, when a page or client sets the
	 * field: marks the field as modified.
	 */
	public void _setModified(Container record, String fieldName, Value item, Object value) throws JavartException {
		item.setModified(true);
	}

	/** The program's logic. It ends normally or with ExitRunUnit, EglExit, Transfer or an error. */
	public void _start() throws Exception {
	}

	/** True when a caller in the same JVM may hand its own arguments to this program's parameters. */
	public boolean _canPassParamsLocal() {
		return false;
	}

	/** True when the argument can stand in for the parameter itself. */
	public boolean _isReferencePassable(JavartSerializable arg, JavartSerializable param) {
		return arg != null && param != null && arg.getClass() == param.getClass()
				&& arg.referencePassable() != 0;
	}

	/** Makes the argument the program's parameter at index. Generated programs override it. */
	public void _passParamLocal(int index, Object arg) {
	}

	/** While set, an object that refers to the program is serialized with null in its place. */
	public void _preventSerialization(boolean prevent) {
		_preventSerialization = prevent;
	}

	protected Object writeReplace() {
		return _preventSerialization ? null : this;
	}

	/** How deep the program's function calls are nested. */
	public int _funcStackDepth() {
		return 0;
	}

	/**
	 * The database system the program's SQL was generated for: 1 DB2, 2 Informix, 3 Oracle,
	 * 4 SQL Server, 0 another.
	 */
	public int _dbms() {
		return 0;
	}

	/** True when the program may handle hard I/O and SQL errors instead of ending the run unit. */
	public boolean _handleHardIoErrors() {
		return false;
	}

	/** True when the connections of the program keep its closed prepared statements for reuse. */
	public boolean _cachePreparedStatements() {
		return false;
	}
}
