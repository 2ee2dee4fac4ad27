package com.ibm.javart.calls;

import com.ibm.javart.FixedPointValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.sql.DatabaseManager;
import com.ibm.javart.sql.DbConnection;
import com.ibm.javart.sql.HostVariables;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Calls a program that is a stored procedure of a database (remote communication type 31), over
 * JDBC as CALL name(?, ...): every argument is an INOUT parameter, set before the call and read
 * back after it. The procedure is the alias of the options, else the program name. It runs on the
 * connection of the caller's run unit to the database named by the location of the options, else
 * on the current connection, else on the default one, in the run unit's unit of work. Arguments
 * of the scalar types move as HostVariables maps them.
 */
public class HostSpCaller implements Caller
{
	private static final long serialVersionUID = 70L;

	public HostSpCaller()
	{
	}

	public void call(String progName, JavartSerializable[] args, CallOptions options, Program caller)
		throws JavartException
	{
		String procedure = options.getAlias() != null && options.getAlias().trim().length() > 0
			? options.getAlias().trim() : progName;
		// The name goes into the SQL text, so it may only be an identifier, qualified or not.
		if (!procedure.matches("[A-Za-z_$#@][A-Za-z0-9_$#@]*(\\.[A-Za-z_$#@][A-Za-z0-9_$#@]*)*"))
			CallerUtil.callError(progName, "EGL0083E", new Object[] { procedure, "not a procedure name" }, caller);

		StringBuilder sql = new StringBuilder("CALL ").append(procedure).append('(');
		for (int i = 0; i < args.length; i++)
			sql.append(i == 0 ? "?" : ", ?");
		sql.append(')');

		Trace trace = caller._runUnit().getTrace();
		if (trace.traceIsOn(Trace.CALLS))
			trace.put("    CALL STOREDPROCEDURE(" + progName + ':' + sql + ')');
		if (trace.traceIsOn(Trace.OPTIONS))
			trace.put(options);

		Connection connection = connection(options, caller);
		if (connection == null)
			CallerUtil.callError(progName, "EGL0083E", new Object[] { procedure, "no database connection" }, caller);
		try (CallableStatement call = connection.prepareCall(sql.toString()))
		{
			for (int i = 0; i < args.length; i++)
				setParameter(call, i + 1, args[i], progName, caller);
			call.execute();
			for (int i = 0; i < args.length; i++)
				getParameter(call, i + 1, args[i], caller);
		}
		catch (SQLException e)
		{
			CallerUtil.callError(progName, "EGL0083E", new Object[] { procedure, e.getMessage() }, caller);
		}
		caller.egl__core__SysVar.errorCode.setValue("00000000");
		if (trace.traceIsOn(Trace.CALLS))
			trace.put("    CALL(" + progName + ") returned OK");
	}

	private static Connection connection(CallOptions options, Program caller) throws JavartException
	{
		DatabaseManager manager = caller._runUnit().getDatabaseManager(caller);
		DbConnection connection = options.getLocation().trim().length() > 0
			? manager.getConnection(options.getLocation().trim()) : manager.getCurrentConnection();
		if (connection == null)
			connection = manager.getDefaultConnection(caller, 3, -1);
		// Null when no default database is configured.
		return connection == null ? null : connection.getConnection();
	}

	private static void setParameter(CallableStatement call, int index, JavartSerializable arg, String progName,
		Program caller)
		throws SQLException, JavartException
	{
		int sqlType = HostVariables.sqlType(arg);
		if (sqlType == Types.NULL)
		{
			CallerUtil.callError(progName, "EGL0083E", new Object[] { progName,
				"argument " + index + " is of a type that cannot be passed: " + arg.getClass().getName() }, caller);
		}
		HostVariables.set(call, index, (Value)arg, caller);
		if (arg instanceof FixedPointValue)
			call.registerOutParameter(index, sqlType, ((FixedPointValue)arg).getDecimals());
		else
			call.registerOutParameter(index, sqlType);
	}

	/** Loads the argument from the OUT value; a NULL leaves the argument as it is. */
	private static void getParameter(CallableStatement call, int index, JavartSerializable arg, Program caller)
		throws SQLException, JavartException
	{
		Object value = HostVariables.get(call, index, HostVariables.sqlType(arg));
		if (value != null)
			HostVariables.assign((Value)arg, value, caller);
	}
}
