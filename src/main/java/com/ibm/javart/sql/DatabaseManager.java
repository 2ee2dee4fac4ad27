package com.ibm.javart.sql;

import com.ibm.javart.DebugSupport;
import com.ibm.javart.JavartException;
import com.ibm.javart.debug.LogonProvider;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RecoverableResource;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.JavartUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * Holds all database connections for a thread. 
 * One connection is remembered as the "currentConnection" and one as the "defaultConnection".
 * <p>The default database is read from the property "vgj.jdbc.default.database"
 * (or "vgj.jdbc.default.database.&lt;program alias&gt;").</p>
 * <p>A database name is mapped to its data source through the property "vgj.jdbc.database.xxx";
 * if no such property is found, the name is used directly.</p>
 */
public class DatabaseManager implements RecoverableResource
{
	/**
	 * Each thread gets its own map, keyed by data source, so connections are never shared between
	 * threads; the map is created empty on first access.
	 */
	static class ConnectionsMap extends ThreadLocal<HashMap<String, DbConnection>>
	{
		@Override
		protected synchronized HashMap<String, DbConnection> initialValue()
		{
			return new HashMap<String, DbConnection>();
		}
	}

	/**
	 * ThreadLocal to remember the current database
	 */
	protected ThreadLocal<DbConnection> currentConnection = new ThreadLocal<DbConnection>();
	/**
	 * ThreadLocal to remember the default database
	 */
	protected ThreadLocal<DbConnection> defaultConnection = new ThreadLocal<DbConnection>();
	/**
	 * List of connections made in this thread
	 */
	protected ConnectionsMap connections = new ConnectionsMap();
	protected Properties props;
	/**
	 * Per-thread list of connections reported through closed() and not yet removed from the map;
	 * null means none are pending.
	 */
	private ThreadLocal<ArrayList<DbConnection>> closedConnections = new ThreadLocal<ArrayList<DbConnection>>();

	/**
	 * Unlike the connection state, aliases are held in one map shared by every thread using this
	 * manager.
	 */
	private HashMap aliases;

	/**
	 * Initialize the DbConnections list
	 */
	public DatabaseManager(Properties props)
	{
		this.props = props;
		aliases = new HashMap();
	}

	/**
	 * Sets the properties.
	 * 
	 * @param props
	 *            The props to set
	 */
	public void setProperties(Properties props)
	{
		this.props = props;
	}

	/**
	 * Disconnect from all the databases
	 * 
	 * @throws SQLException
	 */
	public void disconnectAll() throws SQLException
	{
		// If a close() throws, the other connections are still closed and the first exception is
		// thrown afterwards.
		SQLException error = null;
		HashMap map = connections.get();
		Iterator ite = map.values().iterator();
		while (ite.hasNext())
		{
			try
			{
				((DbConnection) ite.next()).close();
			}
			catch (SQLException e)
			{
				if (error == null)
					error = e;
			}
		}

		map.clear();
		closedConnections.set(null);
		currentConnection.set(null);
		defaultConnection.set(null);
		if (error != null)
			throw error;
	}

	/**
	 * Load the jdbc drivers listed in the property vgj.jdbc.drivers
	 * 
	 * @param program
	 * @throws ClassNotFoundException
	 * @throws LinkageError
	 * @throws JavartException
	 */
	public void loadJdbcDrivers(Program program) throws ClassNotFoundException, LinkageError, JavartException
	{
		// Driver class names are separated by ";", e.g. "a.Driver;b.Driver" loads two classes with
		// DebugSupport.classLoader.
		String val = props.getProperty("vgj.jdbc.drivers");

		boolean driverFound = false;
		if (val != null)
		{
			StringTokenizer st = new StringTokenizer(val, ";");
			while (st.hasMoreTokens())
			{
				Class.forName(st.nextToken(), true, DebugSupport.classLoader);
				driverFound = true;
			}
		}
		// A missing property, or one holding only separators, yields no tokens and raises
		// EGL0009E.
		if (!driverFound)
		{
			JavartUtil.throwRuntimeException("EGL0009E", JavartUtil.errorMessage(program, "EGL0009E", new Object[] { "vgj.jdbc.drivers" }), program);
		}
	}

	/**
	 * Records a closed connection. 
	 * It is removed from the connections map by removeClosedConnections().
	 * 
	 * @param dbCon
	 *            The connection just closed
	 */
	public void closed(DbConnection dbCon)
	{
		// Only the same instance (identity comparison) clears the default or current reference.
		// Removal from the map is deferred to removeClosedConnections().
		if (dbCon == defaultConnection.get())
		{
			defaultConnection.set(null);
		}
		if (dbCon == currentConnection.get())
		{
			currentConnection.set(null);
		}
		ArrayList list = closedConnections.get();

		if (list == null)
		{
			list = new ArrayList<DbConnection>();
			closedConnections.set(list);
		}
		list.add(dbCon);
	}

	/**
	 * Get the current connection
	 */
	public DbConnection getCurrentConnection()
	{
		return currentConnection.get();
	}


	/**
	* Allow to set the current connection.
	* @param dbCon
	*/
	public void setCurrentConnection(DbConnection dbCon)
	{
		this.currentConnection.set(dbCon);
	}
	/**
	 * Commit all the databases
	 */
	@Override
	public void commit(RunUnit ru) throws JavartException
	{
		Trace trace = ru.getTrace();
		boolean traceIsOn = trace.traceIsOn(128);

		if (traceIsOn)
			trace.put(" >>> DatabaseManager.commit()");

		try
		{
			HashMap map = connections.get();

			// Closed connections are still in the map here. The first SQLException stops the loop,
			// so later connections are not committed and the closed list is kept.
			Iterator ite = map.values().iterator();
			while (ite.hasNext())
			{
				((DbConnection) ite.next()).commit();
			}

			// Runs only after every commit succeeded.
			removeClosedConnections();
			if (traceIsOn)
				trace.put(" <-- DatabaseManager.commit()");
		}
		catch (SQLException exc)
		{
			if (traceIsOn)
				trace.put(" X-- DatabaseManager.commit()");

			JavartUtil.throwRuntimeException("EGL0099E", JavartUtil.errorMessage(ru, "EGL0099E", new Object[] { exc.toString() }), ru.activeProgram());
		}
	}

	/**
	 * Rollback all the databases
	 */
	@Override
	public void rollback(RunUnit ru) throws JavartException
	{
		Trace trace = ru.getTrace();
		boolean traceIsOn = trace.traceIsOn(128);

		if (traceIsOn)
			trace.put(" >>> DatabaseManager.rollback()");

		try
		{
			HashMap map = connections.get();

			Iterator ite = map.values().iterator();
			while (ite.hasNext())
			{
				((DbConnection) ite.next()).rollback();
			}
			// Runs only after every rollback succeeded.
			removeClosedConnections();
			if (traceIsOn)
				trace.put(" <-- DatabaseManager.rollback()");
		}
		catch (SQLException exc)
		{
			if (traceIsOn)
				trace.put(" X-- DatabaseManager.rollback()");

			JavartUtil.throwRuntimeException("EGL0099E", JavartUtil.errorMessage(ru, "EGL0099E", new Object[] { exc.toString() }), ru.activeProgram());
		}
	}

	/**
	 * Calls disconnectAll()
	 */
	@Override
	public void exit(RunUnit ru) throws JavartException
	{
		Trace trace = ru.getTrace();
		boolean traceIsOn = trace.traceIsOn(128);

		if (traceIsOn)
			trace.put(" >>> DatabaseManager.exit()");

		try
		{
			disconnectAll();
			if (traceIsOn)
				trace.put(" <-- DatabaseManager.exit()");
		}
		catch (SQLException exc)
		{
			if (traceIsOn)
				trace.put(" X-- DatabaseManager.exit()");

			JavartUtil.throwRuntimeException("EGL0099E", JavartUtil.errorMessage(ru, "EGL0099E", new Object[] { exc.toString() }), ru.activeProgram());
		}
	}

	/**
	 * no-op, implements RecoverableResource
	 */
	@Override
	public void transferCleanup(RunUnit prevRU, boolean success) throws JavartException
	{
	}

	/**
	 * Removes the closed connections from the connections map and clears the closed connections list
	 */
	public void removeClosedConnections()
	{
		ArrayList list = closedConnections.get();
		if (list != null)
		{
			int sz = list.size();
			HashMap map = connections.get();
			// When every entry of the map is in the list, the map is simply cleared. Otherwise each
			// listed connection is removed by getName(), which must match the key used when the
			// connection was stored, and only while that key still holds this connection.
			if (sz != map.size() || !list.containsAll(map.values()))
			{
				for (int i = 0; i < sz; i++)
				{
					map.remove(((DbConnection) list.get(i)).getName(), list.get(i));
				}
			}
			else
			{
				map.clear();
			}
			closedConnections.set(null);
		}
	}

	/**
	 * Returns the existing connection for a database name or data source, or null.
	 */
	public DbConnection getConnection(String database)
	{
		// A database name maps to a data source through "vgj.jdbc.database.<name>"; without that
		// property the name is the key. Returns null when this thread has no such connection.
		String dataSource = props.getProperty("vgj.jdbc.database." + database);
		if (dataSource == null)
			dataSource = database;

		return connections.get().get(dataSource);
	}

	/**
	 * Returns the default database. it connects to the database if not yet connected.
	 * 
	 * @param program
	 *            Program Level
	 * @param disconnectOption
	 *            Disconnect option
	 * @param isolationLevel
	 *            Isolation level
	 * @return DbConnection Default database connection
	 * @exception JavartException
	 *                Javart Runtime Exception
	 */
	public DbConnection getDefaultConnection(Program program, int disconnectOption, int isolationLevel) throws JavartException
	{
		// If connection exists return else connect to the default connection
		if (defaultConnection.get() == null)
		{
			Trace trace = program._runUnit().getTrace();
			boolean traceIsOn = trace.traceIsOn(128);

			if (traceIsOn)
				trace.put(" >>> getDefaultConnection()");

			// A program-specific entry wins, e.g. alias "PGM1" reads
			// "vgj.jdbc.default.database.PGM1" before "vgj.jdbc.default.database".
			String dataSource = props.getProperty("vgj.jdbc.default.database." + program._alias());

			if (dataSource == null)
			{
				dataSource = props.getProperty("vgj.jdbc.default.database");
			}

			// Did the user give a database name "pre"
			if (dataSource != null)
			{
				// The configured value may itself be a database name, mapped one more level to a
				// data source.
				String name = props.getProperty("vgj.jdbc.database." + dataSource);

				if (name != null)
				{
					dataSource = name;
				}
			}

			// Get the schema to use.
			String schema = props.getProperty("vgj.jdbc.schema");

			if (schema != null && dataSource != null)
			{
				// Any existing "currentSchema...;" segment is removed and the new one appended,
				// e.g. "jdbc:x:DB:currentSchema=A;user=u;" with schema B becomes
				// "jdbc:x:DB:user=u;currentSchema=B;".
				if (dataSource.contains("currentSchema"))
				{
					int schemaIdx = dataSource.indexOf("currentSchema");
					int schemaEndIdx = dataSource.indexOf(";", schemaIdx);

					String prefix = dataSource.substring(0, dataSource.indexOf("currentSchema"));
					String suffix = schemaEndIdx == -1 ? "" : dataSource.substring(schemaEndIdx + 1);
					dataSource = prefix + suffix;
				}
				dataSource += "currentSchema" + "=" + schema + ";";
			}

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
			
			
			String id = props.getProperty("vgj.jdbc.default.database.user.id");
			String pwd = props.getProperty("vgj.jdbc.default.database.user.password");			

			
			LogonProvider lp = program._runUnit().getLogonProvider();
			
			if( lp != null ) // If the host application provided a logon provider, use it to
						// hide the credentials)
			{
				// Saved logon info from the provider overrides the id and password from the
				// properties.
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
				// retryCount starts at -1 and rises on each invalid login. Retries continue while
				// it is below 2, giving at most three attempts: two re-prompts, then the error is
				// raised.
				int retryCount = -1;
				boolean rememberPassword = false;
			do
			{
				// The provider is asked when credentials are missing or the last attempt was an
				// invalid login. Without a provider, null credentials are passed to the driver.
				if( (id == null) || (pwd == null) || tryReconnect)
				{
					if( lp != null )
					{
						String[] connectInfo = lp.getDatabaseLogon(program, dataSource, id, tryReconnect);

						id = connectInfo[0];
						pwd = connectInfo[1];
						// The third element is parsed as a boolean; only "true", ignoring case,
						// enables saving.
						rememberPassword = Boolean.valueOf(connectInfo[2]).booleanValue();

						if (traceIsOn)
						{
							trace.put("     from LogonProvider: id(" + id + ").");
						}

						// Cleared before connecting, so a successful attempt ends the loop.
						tryReconnect = false;
					}
				}

				try
				{
					// connect(), unless connect() already opened this data source
					DbConnection dbCon = connections.get().get(dataSource);
					if (dbCon == null)
						dbCon = DbConnection.connectDriverManager(dataSource, id, pwd, disconnectOption, isolationLevel, commitControl, this, program);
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
				catch (SQLException e)
				{
					// Login retries need a provider; without one, an invalid login falls through
					// to the errors below. The continue jumps to the while condition, which is
					// still true.
					if(lp != null && checkInvalidLogin(e, program._dbms()))
					{
						tryReconnect = true;
						retryCount++;
						if(tryReconnect && retryCount < 2)
							continue;
					}
					
            		// Report EGL0506E when there is no suitable driver during a connection attempt.
					if (e.getMessage() != null
							&& e.getMessage().indexOf("No suitable driver") != -1)
					{
            			// _handleHardIoErrors() selects the handleable variant of the same
            			// message.
            			if ( program._handleHardIoErrors())
            				JavartUtil.throwV60HandleableRuntimeException("EGL0506E",
            					JavartUtil.errorMessage(program, "EGL0506E",
            						new Object[] { dataSource, e.getMessage() }), program);
            			else
            				JavartUtil.throwRuntimeException("EGL0506E",
            						JavartUtil.errorMessage(program, "EGL0506E",
            							new Object[] { dataSource, e.getMessage() }), program);
					}
					
					else
					{
						if (traceIsOn)
							traceSQLException(e, trace);
	
						// System variables are set from the failure before the exception is
						// raised.
						Sql.setSqlSysVars(program, e);

						if (program._handleHardIoErrors())
						{
							JavartUtil.throwV60HandleableRuntimeException("EGL0505E", JavartUtil.errorMessage(program, "EGL0505E", new Object[] { dataSource,
								e.getMessage() }), program);
						}
						else
						{
							JavartUtil.throwRuntimeException("EGL0505E", JavartUtil.errorMessage(program, "EGL0505E", new Object[] { dataSource,
									e.getMessage() }), program);
						}
					}
				}
			}
			while (tryReconnect && retryCount < 2);
			}

			if (traceIsOn)
				trace.put(" <-- getDefaultConnection()");

			
		}
		// Every call makes the default connection current. With no data source configured, this
		// returns null and clears the current connection.
		DbConnection ret = defaultConnection.get();
		currentConnection.set(ret);
		return ret;
	}

	/**
	 * Reuses any connection this thread already has for the data source; id and pwd are then
	 * ignored.
	 */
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

			dbCon = DbConnection.connectDriverManager(dataSource, id, pwd, disconnectOption, isolationLevel, commitControl, this, program);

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

	/**
	 * Adds a connection and sets it as the current connection
	 */
	public void addConnection(java.sql.Connection sqlConnection, String dataSource, int disconnectOption, RunUnit ru) throws JavartException
	{
		DbConnection dbCon;

		try
		{
			dbCon = new DbConnection(sqlConnection, dataSource, disconnectOption, this);
			// Replaces any entry already stored under the same data source.
			connections.get().put(dataSource, dbCon);
			currentConnection.set(dbCon);
		}
		catch (SQLException exc)
		{
			throw new JavartException("EGL0099E", JavartUtil.errorMessage(ru, "EGL0099E", new Object[] { exc.toString() }));
		}
	}

	protected void traceSQLException(SQLException e, Trace trace)
	{
		trace.put(" >>> database error" + "   sqlState(" + e.getSQLState() + ")" + "  sqlCode(" + e.getErrorCode() + ")");
		trace.put("     Message <" + e.getMessage() + '>');

		// Follows the whole chain of next exceptions so every driver message is traced.
		SQLException next = e.getNextException();
		while (next != null)
		{
			trace.put("   Next exception");
			trace.put("     Message <" + next.getMessage() + '>');
			trace.put("     sqlState(" + next.getSQLState() + ") sqlCode (" + next.getErrorCode() + ')');
			next = next.getNextException();
		}
	}

	/**
	 * Checks the SQL state error code to discover if the given error contains an invalid login
	 * attempt.
	 * @param exc The SQLException to process
	 * @param DBMS ID of the database management system
	 * @return true or false depending on if the error is an invalid login or not
	 */
	protected boolean checkInvalidLogin( SQLException exc, int DBMS )
	{
		// Check if SQL state is set
		if("28000".equals(exc.getSQLState()))
			return true;
		
		// Get SQL error code value
		int sqlErrCode = exc.getErrorCode();
		
		// Check for a known condition to depend on.
		switch( DBMS )
		{
			// SQL state 28000 is accepted for any DBMS id. Ids other than 1 to 4 are recognised
			// only by that state. Message checks are case-sensitive substring matches.
			case 1 :
			{
				if(sqlErrCode==-4461)
					return true;
				
				// Check message test...
				String msg = exc.getMessage();
				
				if( msg != null )
				{
				    if(	(msg.indexOf("authorization failure") != -1)   
					      || (msg.indexOf("length, 0, is not allowed") != -1)
					      || (msg.indexOf("null userid not supported") != -1)
					   )
						return true;
				}
				break;
			}
			case 2 :
				if(sqlErrCode==-951)
					return true;
				break;
			case 3 :
				if( (sqlErrCode==1017) || (sqlErrCode==17443) || (sqlErrCode==17068) )
					return true;
				break;
			case 4 :
				if( (sqlErrCode==18456) || (sqlErrCode==18452) )
					return true;
				break;
			default :
				break;
		}
		
		// If we get out of the case, then no known login exception was found.  return false.
		return false;
	}

    public Map<String, Connection> connectionsMap()
    {
    	// Returns a new map of the underlying JDBC connections; changing it does not change this
    	// manager.
    	Map<String,Connection> result = new HashMap<String,Connection>() ;
        HashMap map = connections.get();
        for(Object o : map.entrySet())
        {
        	Map.Entry<String,DbConnection> entry = (Map.Entry<String,DbConnection>) o;
        	result.put(entry.getKey(),entry.getValue().getConnection()) ;
        }
        return result ;
    }

	public HashMap getAliasMap()
	{
		// Returns the live shared map, not a copy.
		return aliases;
	}
	
	public synchronized void addAlias(String alias, String dbName)
	{
		// Aliases are stored lower-cased, e.g. "MyDb" becomes "mydb"; dbName is kept as given. A
		// null alias throws NullPointerException.
		alias = alias.toLowerCase();
		aliases.put(alias, dbName);
	}

}
