package com.ibm.javart.sql;

import com.ibm.javart.JavartException;
import com.ibm.javart.debug.LogonProvider;
import com.ibm.javart.resources.JndiResolver;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.JavartUtil;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * Connections come from JNDI through jndiResolver instead of DriverManager.
 */
public class DatabaseManagerJ2EE extends DatabaseManager
{
	protected JndiResolver jndiResolver;

	public DatabaseManagerJ2EE(Properties props, JndiResolver jndiResolver)
	{
		super(props);
		this.jndiResolver = jndiResolver;
	}

	/**
	 * A no-op, so a missing "vgj.jdbc.drivers" property does not raise EGL0009E here.
	 */
	@Override
	public void loadJdbcDrivers(Program program)
	{
		// do not load JDBC drivers in a J2EE environment
	}

	@Override
	public DbConnection getDefaultConnection(Program program, int disconnectOption, int isolationLevel) throws JavartException
	{
		// If connection exists return else connect to the default connection
		if (defaultConnection.get() == null)
		{
			Trace trace = program._runUnit().getTrace();
			boolean traceIsOn = trace.traceIsOn(128);

			if (traceIsOn)
				trace.put(" >>> getDefaultConnection()");

			// Same lookup order as the base class, but "vgj.jdbc.schema" is never applied to the
			// data source.
			String dataSource = props.getProperty("vgj.jdbc.default.database." + program._alias());
			if (dataSource == null)
			{
				dataSource = props.getProperty("vgj.jdbc.default.database");
			}

			// Did the user give a database name "pre"
			if (dataSource != null)
			{
				String name = props.getProperty("vgj.jdbc.database." + dataSource);

				if (name != null)
				{
					dataSource = name;
				}
			}

			// Property: vgj.jdbc.default.database.commitControl=AUTOCOMMIT|NOCOMMIT|RUNUNITCOMMIT
			// Default : RUNUNITCOMMIT
			int commitControl = 2;

			String commitType = props.getProperty("vgj.jdbc.default.database.commitControl");
			if (commitType != null)
			{
				if (commitType.equalsIgnoreCase("AUTOCOMMIT"))
					commitControl = 1;
				else if (commitType.equalsIgnoreCase("NOCOMMIT"))
					commitControl = 3;
			}

			// create the connection
			String id = props.getProperty("vgj.jdbc.default.database.user.id");
			String pwd = props.getProperty("vgj.jdbc.default.database.user.password");			

			LogonProvider lp = program._runUnit().getLogonProvider();
			
			if( lp != null) // If the host application provided a logon provider, use it to hide the credentials)
			{
				String[] dbInfo = lp.getSavedDatabaseLogonInfo(program, dataSource);

				if (dbInfo != null)
				{
					id = dbInfo[0];
					pwd = dbInfo[1];
				}
			}

			if (traceIsOn)
			{
				trace.put("     dataSource(" + dataSource + ")   id(" + id + ").");
			}

			if (dataSource != null)
			{
				boolean tryReconnect = false;
				// Same limit as the base class: at most three attempts, the last failure is
				// reported.
				int retryCount = -1;
				boolean rememberPassword = false; 
				do
				{
					// Unlike the base class, the provider is asked only after an invalid login.
					// Missing credentials are passed to the JNDI lookup as they are.
					if( tryReconnect && (lp!=null) )
					{
						String[] connectInfo = lp.getDatabaseLogon(program, dataSource, id, tryReconnect);

						id = connectInfo[0];
						pwd = connectInfo[1];
						rememberPassword = Boolean.valueOf(connectInfo[2]).booleanValue();

						if (traceIsOn)
						{
							trace.put("     from LogonProvider: id(" + id + ").");
						}

						// Cleared before connecting, so success ends the loop.
						tryReconnect = false;
					}
					
					DbConnection dbCon;
					try
					{
						// connect(), unless connect() already opened this data source
						dbCon = connections.get().get(dataSource);
						if (dbCon == null)
							dbCon = createDbConnection(dataSource, id, pwd, disconnectOption, isolationLevel, commitControl, program);
						
						connections.get().put(dataSource, dbCon);
						defaultConnection.set(dbCon);

						// Store userinfo for future use
						if (lp != null && rememberPassword)
							lp.saveDatabaseLogon(program, dataSource, id, pwd);


						if (traceIsOn)
						{
							DatabaseMetaData md = dbCon.getMetaData();
							trace.put("     Database is " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
							trace.put("     JDBC driver is " + md.getDriverName() + " " + md.getDriverVersion());
						}
					}
					catch (Exception exc)
					{
						// Exception is caught so that NamingException from the lookup is reported
						// too, but only an SQLException can trigger a retry.
						if(lp != null && exc instanceof SQLException && checkInvalidLogin((SQLException)exc, program._dbms()))
						{
							tryReconnect = true;
							retryCount++;
							if(tryReconnect && retryCount < 2)
								continue;
						}
						
						// Non-SQL failures leave the SQL system variables unchanged. There is no
						// separate "No suitable driver" message; every failure is EGL0505E.
						if( exc instanceof SQLException )
						{
							Sql.setSqlSysVars(program, (SQLException) exc);

							if (traceIsOn)
								traceSQLException((SQLException) exc, trace);
						}
						if (program._handleHardIoErrors())
						{
							JavartUtil.throwV60HandleableRuntimeException("EGL0505E", JavartUtil.errorMessage(program, "EGL0505E", new Object[] { dataSource,
								exc.getMessage() }), program);
						}
						else
						{
							JavartUtil.throwRuntimeException("EGL0505E", JavartUtil.errorMessage(program, "EGL0505E", new Object[] { dataSource,
									exc.getMessage() }), program);
						}
					}
				}
				while (tryReconnect && retryCount < 2);
			}

			if (traceIsOn)
				trace.put(" <-- getDefaultConnection()");
		}
		// Every call makes the default connection current, or null when no data source is
		// configured.
		DbConnection ret = defaultConnection.get();
		currentConnection.set(ret);
		return ret;
	}
	
	/**
	 * @param dataSource in J2EE this param is expected to be the JNDI name for the connection 
	 * @param uid
	 * @param pwd
	 * @param disconnectOption
	 * @param isolationLevel
	 * @param commitControl
	 * @param program
	 * @return the new connection
	 * @throws SQLException
	 * @throws NamingException
	 */
	protected DbConnection createDbConnection(String dataSource, String uid, String pwd, int disconnectOption, int isolationLevel,
			int commitControl, Program program) throws SQLException, NamingException
			{
		// Override point for how a J2EE connection is created. dataSource is used as the JNDI
		// name.
		return DbConnection.connectJNDI(dataSource, jndiResolver, uid, pwd, disconnectOption, isolationLevel,
				commitControl, this, program);
			}
	
	/**
	 * Connect to a database
	 * @param database, name of database
	 * @param id, database login id
	 * @param pwd, database login password
	 * @param disconnectOption
	 * @param isolationLevel
	 * @param commitControl,
	 * @param program
	 * 
	 * @return DbConnection that can be used to perform database access
	 * 
	 * @throws SQLException
	 * @throws NamingException
	 */
	@Override
	public DbConnection connect(String database, String id, String pwd, int disconnectOption, int isolationLevel, int commitControl, Program program) throws SQLException, NamingException
	{

		Trace trace = program._runUnit().getTrace();
		boolean traceIsOn = trace.traceIsOn(128);

		if (traceIsOn)
			trace.put(" >>> connect()");

		// Database name is replaced by dataSource
		String dbName = "vgj.jdbc.database." + database;
		String dataSource = props.getProperty(dbName);

		if (dataSource == null)
		{
			dataSource = database;
		}

		// Reuses any connection this thread already has for the data source; id and pwd are then
		// ignored.
		DbConnection dbCon = connections.get().get(dataSource);
		if (dbCon != null)
		{
			if (traceIsOn)
				trace.put("    already connected");
			currentConnection.set(dbCon);
		}
		else
		{
			if (traceIsOn)
			{
				trace.put("     database(" + database + ")   dataSource(" + dataSource + ")   id(" + id + ")");
			}

			dbCon = createDbConnection(dataSource, id, pwd, disconnectOption, isolationLevel, commitControl, program);

			connections.get().put(dataSource, dbCon);
			currentConnection.set(dbCon);

			if (traceIsOn)
			{
				DatabaseMetaData md = dbCon.getMetaData();

				trace.put("     Database is " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
				trace.put("     JDBC driver is " + md.getDriverName() + " " + md.getDriverVersion());
			}
		}

		if (traceIsOn)
			trace.put(" <-- connect()");

		return dbCon;
	}
}
