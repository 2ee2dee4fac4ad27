package com.ibm.javart.wrappers;

import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.PowerServerImpl;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.sql.DatabaseManager;
import com.ibm.javart.sql.DbConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Power server that shares database connections between calls.
 *
 * Connections added before any call are kept locally and handed over to the
 * RunUnit of the first calling program; afterwards the RunUnit's database
 * manager is used.<p>
 * 
 * Developers can use the methods in this class to add information to the list of
 * database connections.
 * 
 * @see com.ibm.javart.calls.PowerServer
 * 
 */
public class SharedResourcePowerServer extends PowerServerImpl {

	/**
	 * Used when adding a database Connection.<br>
	 * Indicates that the Connection<br>
	 *   will be used by only one program
	 */
	public static final int DISCONNECT_AUTOMATIC = 1;

	/**
	 * Used when adding a database Connection.<br>
	 * Indicates that the Connection<br>
	 *   will be considered for disconnection only by the program that opened it
	 */
	public static final int DISCONNECT_CONDITIONAL = 2;

	/**
	 * Used when adding a database Connection.<br>
	 * Indicates that the Connection<br>
	 *   will be used by more than one program and disconnected only when the program ends
	 */
	public static final int DISCONNECT_EXPLICIT = 3;

	/**
	 * Used when adding a database Connection.<br>
	 * Indicates that the Connection<br>
	 *   will never be closed by the runtime
	 */
	public static final int DISCONNECT_NEVER = 4;

	/**
	 * Starts as WorkWithoutRU unless a RunUnit is given. beforeCall replaces it with WorkWithRU,
	 * and it never switches back.
	 */
	private Strategy strategy;

	/**
	 * Default constructor<br>
	 * used when no RunUnit is available
	 */
	public SharedResourcePowerServer() {
		strategy = new WorkWithoutRU();
	}

	/**
	 * Constructs power server object using the specified run unit for underlying
	 * resource management
	 *
	 * @param rUnit used for resource management
	 */
	public SharedResourcePowerServer(RunUnit rUnit) {
		strategy = new WorkWithRU(rUnit);
	}

	/**
	 * Overrides {@link com.ibm.javart.calls.PowerServerImpl#call(String, JavartSerializable[], CallOptions, Program) PowerServer.call(...)}
	 * to hand the managed connections over to the caller's RunUnit
	 * before the call is made
	 */
	public void call(String programName, JavartSerializable[] args, CallOptions callOptions, Program caller) throws JavartException, ExitRunUnit {
		// Must run before super.call so queued connections are registered with the caller's
		// RunUnit before the called program runs.
		strategy = strategy.beforeCall(caller);
		super.call(programName, args, callOptions, caller);
	}

	/**
	 * Adds the specified information to the list of database connections managed by the object
	 *
	 * @param connection reference to the Connection object
	 * @param name String name to be associated with the Connection
	 * @param disconnectKind specifies the disconnection strategy
	 *
	 * @throws NullPointerException if connection is <code>null</code>
	 * @throws IllegalArgumentException if name is empty or disconnection strategy is invalid
	 * @throws JavartException if the connection cannot be added
	 */
	public void addConnection(Connection connection, String name, int disconnectKind)
		throws NullPointerException, IllegalArgumentException, JavartException
	{
		if (connection == null) {
			throw new NullPointerException();
		}
		// A null name throws NullPointerException from trim(), and whitespace-only names are
		// rejected. Valid kinds are 1 to 4.
		if (name.trim().length() == 0 || disconnectKind < DISCONNECT_AUTOMATIC || disconnectKind > DISCONNECT_NEVER) {
			throw new IllegalArgumentException();
		}
		strategy.addConnection(connection, name, disconnectKind);
	}

	/**
	 * Adds the specified information to the list of database connections managed by the object<br>
	 * Invokes method {@link #addConnection(Connection, String, int)} with DISCONNECT_NEVER
	 *
	 * @param connection reference to the Connection object
	 * @param name String name to be associated with the Connection
	 *
	 * @throws NullPointerException if connection is <code>null</code>
	 * @throws IllegalArgumentException if name is empty
	 * @throws JavartException if the connection cannot be added
	 */
	public void addConnection(Connection connection, String name)
		throws NullPointerException, IllegalArgumentException, JavartException
	{
		// With DISCONNECT_NEVER, releaseConnection only forgets the connection and does not close
		// it.
		addConnection(connection, name, DISCONNECT_NEVER);
	}

	/**
	 * Obtains a reference to the Connection previously associated with the specified name
	 * 
	 * @param name String name of the Connection on the list
	 * 
	 * @return a reference to the database Connection, or <i>null</i> if none has that name
	 * 
	 * @throws JavartException if an error occurs trying to get the connection
	 */
	public Connection getConnection(String name) throws JavartException {
		return strategy.getConnection(name);
	}

	/**
	 * Obtains a reference to the current (most recently added) Connection
	 * 
	 * @return a reference to the database Connection
	 * 
	 * @throws JavartException if an error occurs trying to get the current connection
	 */
	public Connection getCurrentConnection() throws JavartException {
		return strategy.getCurrentConnection();
	}

	/**
	 * Provides an unmodifiable map of the open connections<br>
	 * handled for this PowerServer object
	 * 
	 * @return unmodifiable Map of instances of Connection
	 * 
	 * @throws JavartException if an error occurs trying to get the connection Map
	 */
	public Map<String, Connection> getConnections() throws JavartException {
		return strategy.getConnections();
	}

	/**
	 * Closes and removes the specified connection if known to the power
	 * server or otherwise does nothing
	 * 
	 * @param name the alias of the connection
	 * 
	 * @throws JavartException if there is a problem getting the connection information
	 * @throws SQLException if there is a problem closing the connection
	 */
	public void releaseConnection(String name) throws JavartException, SQLException {
		strategy.releaseConnection(name);
	}

	/**
	 * Closes and removes the specified connection if known to the power
	 * server or otherwise does nothing
	 * 
	 * @param con instance of Connection
	 * 
	 * @throws JavartException if there is a problem getting the connection information
	 * @throws SQLException if there is a problem closing the connection
	 */
	public void releaseConnection(Connection con) throws JavartException, SQLException {
		strategy.releaseConnection(con);
	}

	/**
	 * @return RunUnit that the power server has seen or <i>null</i> if none
	 */
	RunUnit getRunUnit() {
		// Package-private; ProgramWrapper._runUnit uses it to reuse this run unit instead of
		// creating one.
		return strategy.getRunUnit();
	}

	private interface Strategy {
		Strategy beforeCall(Program caller) throws JavartException;
		Connection getConnection(String name) throws JavartException;
		Connection getCurrentConnection() throws JavartException;
		void addConnection(Connection connection, String name, int disconnectKind)
			throws NullPointerException, IllegalArgumentException, JavartException;
		Map<String, Connection> getConnections() throws JavartException;
		void releaseConnection(String name) throws JavartException, SQLException;
		void releaseConnection(Connection con) throws JavartException, SQLException;
		RunUnit getRunUnit();
	}

	/**
	 * Two parallel lists: index i of conNames names the Connection and disconnect kind at index i
	 * of conData. Duplicate names are kept.
	 */
	private class WorkWithoutRU implements Strategy {
		private ArrayList<String> conNames = new ArrayList<String>();
		private ArrayList<Object[]> conData = new ArrayList<Object[]>();

		public Strategy beforeCall(Program caller) throws JavartException {
			// The first caller's run unit becomes the primary one for every later call, whichever
			// program makes it.
			RunUnit rUnit = caller._runUnit();
			// Construction registers rUnit in runUnitList.
			Strategy withRU = new WorkWithRU(rUnit);
			Object[] valuesArray;
			// Handed over in insertion order, so the last one added here is also the last added to
			// the run unit.
			for (int i = 0; i < conNames.size(); ++i) {
				valuesArray = conData.get(i);
				rUnit.addConnection(
					(Connection) valuesArray[0], conNames.get(i), (Integer) valuesArray[1], caller);
			}
			// The local lists are not cleared, but once this strategy is replaced they are no
			// longer consulted.
			return withRU;
		}

		public Connection getConnection(String name) {
			int index = conNames.indexOf(name);
			// With duplicate names, the first one added is returned.
			return (index != -1 ? (Connection) conData.get(index)[0] : null);
		}

		public Connection getCurrentConnection() {
			// The last entry still in the list, or null when the list is empty.
			return (conData.isEmpty() ? null : (Connection) conData.get(conData.size() - 1)[0]);
		}

		public void addConnection(Connection connection, String name, int disconnectKind)
			throws NullPointerException, IllegalArgumentException, JavartException
		{
			conNames.add(name);
			conData.add(new Object[] { connection, Integer.valueOf(disconnectKind) });
		}

		public Map<String, Connection> getConnections() {
			// With duplicate names, the HashMap keeps the later connection, whereas getConnection
			// returns the first.
			@SuppressWarnings("unchecked") Map<String, Connection> conMap = new HashMap();
			for (int i = 0; i < conNames.size(); ++i) {
				conMap.put(conNames.get(i), (Connection) conData.get(i)[0]);
			}
			return Collections.unmodifiableMap(conMap);
		}

		public void releaseConnection(String name) throws SQLException {
			int index = conNames.indexOf(name);
			if (index != -1) {
				conNames.remove(index);
				Object[] valuesArray = conData.remove(index);
				// A DISCONNECT_NEVER entry is dropped from the lists but left open.
				if (((Integer) valuesArray[1]).intValue() != SharedResourcePowerServer.DISCONNECT_NEVER) {
					((Connection) valuesArray[0]).close();
				}
			}
		}

		public void releaseConnection(Connection con) throws SQLException {
			for (int i = 0; i < conData.size(); ++i) {
				Object[] valuesArray = conData.get(i);
				// Identity comparison, not equals. Only the first matching entry is removed.
				if (con == valuesArray[0]) {
					// Removed at the same index from both lists to keep them aligned.
					conNames.remove(i);
					conData.remove(i);
					if (((Integer) valuesArray[1]).intValue() !=
						SharedResourcePowerServer.DISCONNECT_NEVER)
					{
						con.close();
					}
					break;
				}
			}
		}

		public RunUnit getRunUnit() {
			// null makes ProgramWrapper create its own run unit.
			return null;
		}
	}

	private class WorkWithRU implements Strategy {
		private RunUnit primaryRU;

		WorkWithRU(RunUnit rUnit) {
			primaryRU = rUnit;
			// Keeps runUnitList free of duplicates when several strategies share one run unit.
			if (!SharedResourcePowerServer.this.runUnitList.contains(rUnit)) {
				SharedResourcePowerServer.this.runUnitList.add(rUnit);
			}
		}

		public Strategy beforeCall(Program caller) {
			return this;
		}

		public Connection getConnection(String name) throws JavartException {
			// Every operation uses the database manager of the run unit's currently active
			// program, so results depend on which program is active at the time of the call.
			DbConnection conn =
				primaryRU.getDatabaseManager(primaryRU.activeProgram()).getConnection(name);
			return (conn != null ? conn.getConnection() : null);
		}

		public Connection getCurrentConnection() throws JavartException {
			DbConnection conn =
				primaryRU.getDatabaseManager(primaryRU.activeProgram()).getCurrentConnection();
			return (conn != null ? conn.getConnection() : null);
		}

		public void addConnection(Connection connection, String name, int disconnectKind)
			throws NullPointerException, IllegalArgumentException, JavartException
		{
			primaryRU.addConnection(connection, name, disconnectKind, primaryRU.activeProgram());
		}

		public Map<String, Connection> getConnections() throws JavartException {
			DatabaseManager dbManager = primaryRU.getDatabaseManager(primaryRU.activeProgram());
			// Read-only wrapper, so callers cannot change the manager's map through it.
			return Collections.unmodifiableMap(dbManager.connectionsMap());
		}

		public void releaseConnection(String name) throws JavartException, SQLException {
			DatabaseManager dbManager = primaryRU.getDatabaseManager(primaryRU.activeProgram());
			DbConnection con = dbManager.getConnection(name);
			if (con != null) {
				// removeClosedConnections follows close so that the manager drops the entry just
				// closed.
				con.close();
				dbManager.removeClosedConnections();
			}
		}

		public void releaseConnection(Connection con) throws JavartException, SQLException {
			DatabaseManager dbManager = primaryRU.getDatabaseManager(primaryRU.activeProgram());
			Map<?, ?> conMap = dbManager.connectionsMap();
			Iterator<? extends Map.Entry<?, ?>> conIterator = conMap.entrySet().iterator();
			Map.Entry<?, ?> conEntry;
			while (conIterator.hasNext()) {
				conEntry = conIterator.next();
				// Compared by identity against the map values. The matching key is then used to
				// fetch the DbConnection that gets closed.
				if (con == conEntry.getValue()) {
					DbConnection dbCon = dbManager.getConnection((String) conEntry.getKey());
					if (dbCon != null) {
						dbCon.close();
						dbManager.removeClosedConnections();
					}
					// Stops at the first match, since the map was just changed by
					// removeClosedConnections.
					break;
				}
			}
		}

		public RunUnit getRunUnit() {
			return primaryRU;
		}
	}

}
