package com.ibm.javart.sql;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import egl.core.SysVar_Lib;

import java.sql.SQLException;

/**
 * The outcome of a program's SQL statements in its system variables sqlcode and sqlState: 0 and
 * "00000" when a statement ran, 100 and "02000" when it found no row, and for an error the
 * driver's code and state. A driver that reports no code (PostgreSQL's) gives -1, so an error never
 * reads as success.
 */
public class Sql {

	/** The sqlcode of a statement that found no row. */
	public static final int NOT_FOUND = 100;

	/** Sets the SQL system variables from a failed statement or connection. */
	public static void setSqlSysVars(Program program, SQLException e) {
		int code = e.getErrorCode();
		setSqlSysVars(program, code != 0 ? code : -1, e.getSQLState());
	}

	/** Sets the SQL system variables after a statement that ran; found is false when it read no row. */
	public static void setSqlSysVars(Program program, boolean found) {
		if (found) {
			setSqlSysVars(program, 0, "00000");
		} else {
			setSqlSysVars(program, NOT_FOUND, "02000");
		}
	}

	private static void setSqlSysVars(Program program, int sqlcode, String sqlState) {
		SysVar_Lib sysVar = program.egl__core__SysVar;
		if (sysVar != null) {
			sysVar.sqlcode.setValue(sqlcode);
			sysVar.sqlState.setValue(sqlState != null ? sqlState : "");
		}
	}

	/**
	 * Reports a failed statement: sets the SQL system variables and throws EGL0504E, which a
	 * program that handles hard I/O errors may handle.
	 */
	public static void throwSqlException(Program program, SQLException e) throws JavartException {
		setSqlSysVars(program, e);
		String message = JavartUtil.errorMessage(program, "EGL0504E", new Object[] { e.getSQLState(), e.getMessage() });
		if (program._handleHardIoErrors()) {
			JavartUtil.throwV60HandleableRuntimeException("EGL0504E", message, program);
		} else {
			JavartUtil.throwRuntimeException("EGL0504E", message, program);
		}
	}
}
