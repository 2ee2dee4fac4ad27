/*
 * Wraps a JDBC connection so that plain prepared statements are reused instead of prepared again.
 * The three prepareStatement overloads that take only result set options call cachedStatement. It
 * takes an idle statement from the shared LRU map, or prepares a new one, and hands it out inside
 * a proxy whose handler is CachedStatement. Closing that proxy calls release, which returns the
 * statement to the map or closes it. Every access to the map synchronizes on the map itself. Other
 * statement kinds and all other connection calls go straight to the wrapped connection.
 */
package com.ibm.javart.sql;

import com.ibm.javart.resources.Trace;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection that keeps the prepared statements its programs close, so that preparing the same
 * SQL again (with the same result set type, concurrency and holdability) reuses the statement
 * instead of preparing it anew. It holds at most cacheSize idle statements and closes the least
 * recently used one beyond that. A statement handed out is not in the cache; closing it puts it
 * back with its parameters cleared, or closes it if an idle one for the same SQL is already kept.
 * Everything else goes to the wrapped connection.
 */
public class CachingConnection implements Connection {

	private final Connection connection;
	/**
	 * Upper bound on idle statements. At 0 or below, release puts a statement in and at once
	 * evicts and closes that same statement, so nothing is ever reused.
	 */
	private final int cacheSize;
	/**
	 * May be null; each use checks for null before asking whether level 128 is on.
	 */
	private final Trace trace;
	/**
	 * The true flag orders entries by access, so the iterator starts at the least recently used
	 * entry. Statements are removed while in use and put back at the end, so the first entry is
	 * the one returned longest ago.
	 */
	private final LinkedHashMap<String, PreparedStatement> cache = new LinkedHashMap<String, PreparedStatement>(16, 0.75f, true);

	public CachingConnection(Connection connection, int cacheSize, Trace trace) {
		this.connection = connection;
		this.cacheSize = cacheSize;
		this.trace = trace;
	}

	/** The wrapped connection. */
	public Connection unwrap() {
		return connection;
	}

	private PreparedStatement cachedStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
		// Holdability -1 marks the overloads that give none. For example, prepareStatement("SELECT
		// 1") gives "1003,1007,-1:SELECT 1". A statement prepared without holdability is therefore
		// never reused for an explicit holdability.
		String key = type + "," + concurrency + "," + holdability + ":" + sql;
		PreparedStatement statement;
		synchronized (cache) {
			// Removing rather than reading gives the caller sole use of the statement. A second
			// caller preparing the same SQL before the first one closes gets a freshly prepared
			// statement. The lock covers only the map; preparing happens outside it.
			statement = cache.remove(key);
		}
		if (statement != null) {
			if (trace != null && trace.traceIsOn(128)) {
				trace.put("     prepared statement from the cache: " + sql);
			}
		} else if (holdability != -1) {
			statement = connection.prepareStatement(sql, type, concurrency, holdability);
		} else {
			// The two-option overload leaves holdability to the connection's default.
			statement = connection.prepareStatement(sql, type, concurrency);
		}
		// Only the PreparedStatement interface is proxied. Calls the handler does not intercept,
		// including unwrap, reach the real statement.
		return (PreparedStatement)Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, new CachedStatement(key, statement));
	}

	/** Puts a closed statement back in the cache, or closes it. */
	private void release(String key, PreparedStatement statement) throws SQLException {
		// Whatever must be closed is collected here and closed after the lock is released, so a
		// slow driver close does not block other threads using the map.
		PreparedStatement evicted = null;
		synchronized (cache) {
			// An idle statement for this key is already cached, or the connection is closed. In
			// either case this statement is closed rather than kept.
			if (cache.containsKey(key) || connection.isClosed()) {
				evicted = statement;
			} else {
				// Clearing the parameters stops the next user from inheriting this user's
				// bindings.
				statement.clearParameters();
				cache.put(key, statement);
				if (cache.size() > cacheSize) {
					Iterator<Map.Entry<String, PreparedStatement>> eldest = cache.entrySet().iterator();
					// Because the statement just put is last in access order, the first entry is
					// normally another, older statement. When cacheSize is 0 or less, it is this
					// one.
					Map.Entry<String, PreparedStatement> entry = eldest.next();
					eldest.remove();
					evicted = entry.getValue();
					if (trace != null && trace.traceIsOn(128)) {
						trace.put("     prepared statement leaves the cache: " + entry.getKey());
					}
				}
			}
		}
		if (evicted != null) {
			evicted.close();
		}
	}

	/** A prepared statement handed out by the cache: its close puts it back. */
	private class CachedStatement implements InvocationHandler {

		private final String key;
		private final PreparedStatement statement;
		/**
		 * Set on the first close and never reset; the handler is single-use.
		 */
		private boolean closed;

		CachedStatement(String key, PreparedStatement statement) {
			this.key = key;
			this.statement = statement;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			switch (method.getName()) {
				case "close":
					// A second close does nothing, so the statement is released only once and is
					// never cached twice.
					if (!closed) {
						closed = true;
						release(key, statement);
					}
					return null;
				case "isClosed":
					// Also true when the real statement itself is closed, for example by the
					// driver after the wrapped connection closes.
					return closed || statement.isClosed();
				case "getConnection":
					// Returns the wrapper, so code that reaches the connection through a statement
					// still prepares through the cache.
					return CachingConnection.this;
				case "hashCode":
					// Identity semantics: two proxies over the same real statement are not equal,
					// and neither is equal to the real statement.
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					// After close the real statement may already have been handed to another
					// caller. Any further call, toString included, fails with SQLState HY010
					// instead of touching it.
					if (closed) {
						throw new SQLException("The statement is closed.", "HY010");
					}
					try {
						return method.invoke(statement, args);
					} catch (InvocationTargetException e) {
						// Rethrowing the cause makes the caller see the driver's own SQLException
						// instead of the reflection wrapper.
						throw e.getCause();
					}
			}
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// The defaults are forward-only and read-only, so this shares its key with
		// prepareStatement(sql, TYPE_FORWARD_ONLY, CONCUR_READ_ONLY).
		return cachedStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY, -1);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return cachedStatement(sql, resultSetType, resultSetConcurrency, -1);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return cachedStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	/** Closes the idle statements, then the connection. */
	@Override
	public void close() throws SQLException {
		// The idle statements are copied and the map cleared under the lock; they are closed
		// outside it.
		ArrayList<PreparedStatement> idle;
		synchronized (cache) {
			idle = new ArrayList<PreparedStatement>(cache.values());
			cache.clear();
		}
		try {
			for (PreparedStatement statement : idle) {
				statement.close();
			}
		} finally {
			// The finally block closes the connection even when a statement's close throws.
			// Statements still handed out are closed later by release, which finds the connection
			// closed.
			connection.close();
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// The generated-key and column-list forms bypass the cache. They return the driver's
		// statement unwrapped, so closing it really closes it.
		return connection.prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return connection.prepareStatement(sql, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return connection.prepareStatement(sql, columnNames);
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Plain statements and callable statements are never cached.
		return connection.createStatement();
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		return connection.prepareCall(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return connection.nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		connection.commit();
	}

	@Override
	public void rollback() throws SQLException {
		connection.rollback();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// release calls this to decide whether a returned statement may still be cached.
		return connection.isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		connection.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		connection.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		connection.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		connection.setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		connection.setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return connection.setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		connection.rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection.releaseSavepoint(savepoint);
	}

	@Override
	public Clob createClob() throws SQLException {
		return connection.createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return connection.isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		connection.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		connection.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return connection.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection.createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection.createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		connection.setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return connection.getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		connection.abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		connection.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Asking for Connection or CachingConnection gives this wrapper; any other interface is
		// delegated. The no-argument unwrap() instead returns the wrapped connection itself.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return connection.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || connection.isWrapperFor(iface);
	}
}
