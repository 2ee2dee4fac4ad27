package com.ibm.javart.sql;

import com.ibm.javart.resources.JndiResolver;
import com.ibm.javart.resources.Program;
import com.ibm.javart.security.TeaEncrypter;
import com.ibm.lwi.database.datasources.proxy.IDatabaseConfig;
import com.ibm.lwi.database.datasources.proxy.IProxyDataSource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Wraps a JDBC connection with the run's commit, isolation and disconnect settings. It tracks open
 * prepared statements so close() can close them, and caches driver capability probes.
 */
public class DbConnection
{
    private Connection connection;
    private DatabaseManager manager;
    private String name;
    private int disconnectOption; 
    private int isolationLevel;
    private int commitControl;
    private ArrayList statements;
    /**
     * Set while close() walks the statement list, so callbacks to closed() do not change the list
     * during the iteration.
     */
    private boolean closingAllStatements;

	private DatabaseMetaData metaData;
    
    private int supportsHoldability; // 0 = hasn't been checked, 1 = true, -1 = false
    private int supportsGeneratedKeys; // 0 = hasn't been checked, 1 = true, -1 = false
    /**
     * Counted only when holdability is supported. Commit with disconnect option 2 closes the
     * connection only when this is 0.
     */
    private int holdableResultSets; // number of outstanding holdable result sets
    
    /**
     * Static, so it applies to every connection set up after it is assigned, whatever manager
     * created it.
     */
    public static String secondaryAuthenticationId;

    
    /**
     * cache indicators for whether or not this is an oracle driver connection.
     * the connection is oracle if either 1) the connection class implements 
     * oracle.jdbc.OracleConnection or 2) the connection is wrapped in a parent 
     * class that implements this interface.
     * values: 0 = hasn't been checked, 1 = true, -1 = false;
     */
    private int isOracleJdbcConnection;
    
    /**
     * cache indicator for whether or not this is a DB2 for Z/OS connection
     * values: 0 = hasn't been checked, 1 = true, -1 = false;
     */
    private int isDB2ForZ;
    /**
     * cache indicator for whether or not this is a DB2VSE connection
     * values: 0 = hasn't been checked, 1 = true, -1 = false;
     */
    private int isDB2ForZVSE;
    
	/**
	 * Matched exactly. The VSE name below is matched as a prefix.
	 */
	private static final String DB2_Z_PRODUCT_NAME = "DB2";
	// the V in the product prefix must be uppercase.
	private static final String DB2_ZVSE_PRODUCT_PREFIX = "SQLDS/V";
	
    /**
     * cache indicator for whether or not this is a DB2 AS400 connection
     * values: 0 = hasn't been checked, 1 = true, -1 = false;
     */
    private int isDB2ForI;
    private static final String DB2_I_PRODUCT_NAME = "DB2 UDB for AS/400";
    
    /**
     * Make a DbConnection through the JDBC DriverManager.
     *
     * @param databaseName the name identifying the desired connection
     * @param user the user (can be null)
     * @param password the password (can be null)
     * @param disconnectOption disconnection option
     * @param isolationLevel the isolation level
     * @param commitControl the commit control
     * @param manager the database manager
     * @param program the program
     */
    public static DbConnection connectDriverManager(String databaseName, String user, String password, int disconnectOption, int isolationLevel, int commitControl, DatabaseManager manager, Program program) throws SQLException
    {
        // Resolution order: the alias map (keyed by the lowercased name), then the property
        // vgj.jdbc.database.<alias-or-name>. For example, "Sample" aliased to "x" with
        // vgj.jdbc.database.x set resolves to that property's value.
        String url = databaseName;
        
    	// See if there is an alias
		Object alias = manager.getAliasMap().get(databaseName.toLowerCase());
		if (alias != null) {
			url = (String)alias;
		}

		// A property may supply the URL for the name
		String prop = manager.props.getProperty("vgj.jdbc.database." + url);
		if (prop != null) {
			url = prop;
		}

		Connection connection;
		// Credentials are sent only when both are non-null. Otherwise the URL alone is used.
		if (user != null && password != null) {
			// The 7 characters of "crypto:" are stripped and the rest is trimmed before
			// decrypting.
			if (password.startsWith("crypto:")) {
				password = new TeaEncrypter().decrypt(password.substring(7).trim());
			}
			connection = DriverManager.getConnection(url, user, password);
		}
		else {
			connection = DriverManager.getConnection(url);
		}
		// The caching wrapper becomes the stored connection, which is why isOracleJdbcConnection
		// unwraps it.
		if(program._cachePreparedStatements()){
			connection = new CachingConnection(connection,getCacheSize(program),program._runUnit().getTrace());
		}
        // When _dbms() is 4, holdability is treated as unsupported without asking the driver.
        return new DbConnection(connection, databaseName, disconnectOption, isolationLevel, commitControl, manager,program._dbms() == 4);
    }

    /**
     * Make a DbConnection based off of a javax.sql.DataSource object.  We look the
     * DataSource up in JNDI using 2 possible names:
     * <ul>
     * <li>"java:comp/env/" + the original given name
     * <li>the original given name
     * </ul> 
     *
     * @param databaseName the name identifying the desired connection
     * @param user the user (can be null)
     * @param password the password (can be null)
     * @param disconnectOption disconnection option
     * @param isolationLevel the isolation level
     * @param commitControl the commit control
     * @param manager the database manager
	 * @param jndiResolver provides lookups of JNDI resources
     */
    public static DbConnection connectJNDI(String databaseName, JndiResolver jndiResolver, String user, String password, int disconnectOption, int isolationLevel, int commitControl, DatabaseManager manager, Program program) throws NamingException, SQLException
    {
        String jndiName = databaseName;
        
    	// See if there is an alias
		Object alias = manager.getAliasMap().get(databaseName.toLowerCase());
		if (alias != null) {
			jndiName = (String)alias;
		}

		// Make the name be of the form java:comp/env/*, if not already so
		if (!jndiName.startsWith("java:comp/env/")) {
			jndiName = "java:comp/env/" + jndiName;
		}

        // Look up the DataSource
        DataSource ds;
		try {
			ds = (DataSource) jndiResolver.jndiLookup(jndiName);
		} catch (NamingException e) {
			try {
				// Try the portion of jndiName after java:comp/env/
				ds = (DataSource) jndiResolver.jndiLookup(jndiName.substring(14));
			}
			catch (NamingException ee) {
				throw e;
			}
		}

		Connection connection;
		if (user != null && password != null) {
			if (password.startsWith("crypto:")) {
				password = new TeaEncrypter().decrypt(password.substring(7).trim());
			}
			// If the DataSource rejects credentials, the connection is made without them.
			try {
				connection = ds.getConnection(user, password);
			}
			catch (UnsupportedOperationException e){
				// some DataSources don't support getConnection(user, password)
				connection = ds.getConnection();
			}
		}
		else {
			connection = ds.getConnection();
		}
		if(program._cachePreparedStatements()){
			connection = new CachingConnection(connection,getCacheSize(program),program._runUnit().getTrace());
		}
        return new DbConnection(connection, databaseName, disconnectOption, isolationLevel, commitControl, manager,program._dbms() == 4);
    }

    /**
     * Make a DbConnection at the LWI level
     *
     * @param databaseName the name identifying the desired connection
     * @param initialContext the initial context
     * @param user the user (can be null)
     * @param password the password (can be null)
     * @param disconnectOption disconnection option
     * @param isolationLevel the isolation level
     * @param commitControl the commit control
     * @param manager the database manager
     * @param program the program
     */
    public static DbConnection connectLWI(String databaseName, InitialContext initialContext, String user, String password, int disconnectOption, int isolationLevel, int commitControl, DatabaseManager manager, Program program) throws NamingException, SQLException
    {
        // Look the DataSource up in JNDI
        IProxyDataSource proxydatasource = (IProxyDataSource)initialContext.lookup("jdbc/ProxyDS");
        
        // Set up the database config
        if (databaseName == null) {
           databaseName = "";
        }
        // The config is fetched and updated before getConnection, so the user and password set
        // here apply to that connection.
        IDatabaseConfig database = proxydatasource.getDatabaseConfig(databaseName);
        updateDatabaseConfig(database, user, password);
        Connection connection = proxydatasource.getConnection(databaseName);
		if(program._cachePreparedStatements()){
			connection = new CachingConnection(connection,getCacheSize(program),program._runUnit().getTrace());
		}
        return new DbConnection(connection, databaseName, disconnectOption, isolationLevel, commitControl, manager,program._dbms() == 4);
    }
    
    /**
     * Update the user and password settings in the database config.
     * This only applies for LWI
     *  
     * @param database the database config
     * @param user the user
     * @param password the password
     */
    private static void updateDatabaseConfig(IDatabaseConfig database, String user, String password)
    {
        // Null or empty values leave the config's current user or password unchanged.
        if ((user != null) && (user.length() > 0)) {
            database.setUser(user);
        }
        if ((password != null) && (password.length() > 0)) {
            database.setPassword(password);
        }
    }    

    /**
     * @param connection the connection
     * @param name the connection name
     * @param disconnectOption disconnection option
     * @param manager the database manager
     */
    public DbConnection(Connection connection, String name, int disconnectOption, DatabaseManager manager) throws SQLException {
        // Adopts the connection's existing isolation and auto-commit instead of imposing them.
        // Commit control is 3 if auto-commit cannot be read. setUpConnection is not called, so no
        // secondary authentication id is applied.
        this.name = name;
        this.disconnectOption = disconnectOption;
        this.isolationLevel = connection.getTransactionIsolation();
        this.manager = manager;
        // 1 = auto commit on, 2 = auto commit off, 3 = inherited from the connection
        try {
            this.commitControl = connection.getAutoCommit() ? 1 : 2;
        }
        catch (SQLException e) {
            this.commitControl = 3;
        }
        statements = new ArrayList();
		this.connection = connection;
		metaData = this.connection.getMetaData();
    }

    /**
     * @param connection the connection
     * @param name the connection name
     * @param disconnectOption disconnection option
     * @param isolationLevel the isolation level
     * @param commitControl the commit control
     * @param manager the database manager
     * @param noHoldability true if holdability is to be treated as unsupported
     */
    private DbConnection(Connection connection, String name, int disconnectOption, int isolationLevel, int commitControl, DatabaseManager manager, boolean noHoldability) throws SQLException {
    	// Applies the given settings to the connection through setUpConnection.
    	this.connection = connection;
		this.name = name;
        this.disconnectOption = disconnectOption;
        this.isolationLevel = isolationLevel;
        this.commitControl = commitControl;
        this.manager = manager;
        statements = new ArrayList();
        try {
            setUpConnection(noHoldability);
        }
        catch (SQLException e) {
            // a connection that cannot be set up is not handed out, so close it here
            try {
                connection.close();
            }
            catch (SQLException e2) {
            }
            throw e;
        }
    }

    /**
     * Issue queries to the connection to set it up
     */
    private void setUpConnection(boolean noHoldability) throws SQLException {
    	// Commit control 1 forces auto-commit on and 2 forces it off. Isolation is left alone when
    	// it is -1 or when commit control is 3.
    	if (commitControl == 1) connection.setAutoCommit(true);
    	else if (commitControl == 2) connection.setAutoCommit(false);
    	// otherwise, inherit the connection's auto commit setting
    	
    	if (isolationLevel != -1 && commitControl != 3) 
    		connection.setTransactionIsolation(isolationLevel);
    	
    	if (secondaryAuthenticationId != null) {
    		Statement s = null;
    		try {
    			s = connection.createStatement();
    			// Single quotes are doubled so the id stays inside the SQL string literal. If this
    			// fails, the error is swallowed and set-up continues.
    			s.execute("SET CURRENT SQLID = '" + secondaryAuthenticationId.replace("'", "''") + "'");
    			s.close();
    		}
    		catch (SQLException e) {
    			if (s != null) {
    				try {
    					s.close();
    				}
    				catch (SQLException e2) {
    				}
    			}
    		}
    	}
    	
    	// Read after set-up and cached. getMetaData and the capability probes all use this object.
    	metaData = connection.getMetaData();
    	
        // Mark holdability as unsupported without checking the metadata
		if (noHoldability)
			supportsHoldability = -1;
    }

    /**
     * @return the connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Holdability is passed only when both modes are supported. Otherwise the driver's default
     * applies and the holdable flag is ignored.
     */
    public Statement createStatement(boolean holdable, int resultSetType, int concurrency) throws SQLException {
    	if (supportsHoldability())
    		return connection.createStatement(resultSetType, concurrency, holdable ? ResultSet.HOLD_CURSORS_OVER_COMMIT : ResultSet.CLOSE_CURSORS_AT_COMMIT);
    	else
    		return connection.createStatement(resultSetType, concurrency);
    }
    
    public PreparedStatement prepareStatement(String sql, boolean holdable, int resultSetType, int concurrency) throws SQLException {
    	if (supportsHoldability())
    		return connection.prepareStatement(sql, resultSetType, concurrency, holdable ? ResultSet.HOLD_CURSORS_OVER_COMMIT : ResultSet.CLOSE_CURSORS_AT_COMMIT);
    	else
    		return connection.prepareStatement(sql, resultSetType, concurrency);
    }
    
    public CallableStatement prepareCall(String sql, boolean holdable, int resultSetType, int concurrency) throws SQLException {
    	// The caller passes the call without braces, and it is wrapped in JDBC escape syntax, e.g.
    	// "call p(?)" becomes "{call p(?)}".
    	if (supportsHoldability())
    		return connection.prepareCall('{' + sql + '}', resultSetType, concurrency, holdable ? ResultSet.HOLD_CURSORS_OVER_COMMIT : ResultSet.CLOSE_CURSORS_AT_COMMIT);
    	else
    		return connection.prepareCall('{' + sql + '}', resultSetType, concurrency);
    }
    
    public DatabaseMetaData getMetaData() {
    	return metaData;
    }
    
    public String getName() {
    	return name;
    }

    void opened(JavartPreparedStatement pStmt) {
        statements.add(pStmt);
    }

    public void closed (JavartPreparedStatement pStmt) {
        if (!closingAllStatements) statements.remove(pStmt);
    }
    
    /**
     * @throws SQLException 
     */
    public void close() throws SQLException {
    	// Order: close the tracked statements, close the connection unless disconnect option is 4,
    	// then tell the manager. On failure the manager is told only if the connection did end up
    	// closed, and the exception is rethrown.
    	closingAllStatements = true;
    	try {
			for (Iterator i = statements.iterator(); i.hasNext();) {
				((JavartPreparedStatement)i.next()).close();
    		}
    		statements.clear();
    	}
    	finally {
    		closingAllStatements = false;
    	}
    	try {
    		// disconnect option 4 leaves the connection open
    		if (disconnectOption != 4) connection.close();
    		manager.closed(this);
    	}
    	catch (SQLException e) {
            if (connection.isClosed()) manager.closed(this);
    		throw e;
    	}
    }

    /**
     * No explicit commit is made under auto-commit or commit control 3. Afterwards the configured
     * auto-commit is restored. Option 1 always disconnects; option 2 disconnects only when no
     * holdable result sets are open.
     */
    public void commit() throws SQLException {
        if (commitControl != 3 && !connection.getAutoCommit()) {
        	connection.commit();
        }
		setAutoCommit(4);
        if (disconnectOption == 1) close();
        else if (disconnectOption == 2 && holdableResultSets == 0) close();
    }
    
    /**
     * Unlike commit, options 1 and 2 both disconnect regardless of open holdable result sets.
     */
    public void rollback() throws SQLException {
        if (commitControl != 3 && !connection.getAutoCommit()) {
        	connection.rollback();
        }
		setAutoCommit(4);
        if (disconnectOption == 1 || disconnectOption == 2) close();
    }
    
    public boolean supportsHoldability() {
    	if (supportsHoldability == 0) { // hasn't been checked
    		// Set to -1 before probing, so a driver lacking the method (AbstractMethodError) or
    		// failing the call counts as unsupported and is not probed again. Both holdability
    		// modes must be supported.
    		supportsHoldability = -1;
    		try {
				if (metaData.supportsResultSetHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT) && metaData.supportsResultSetHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT))
					supportsHoldability = 1;
			}
			catch (AbstractMethodError e) {
			}
			catch (SQLException e) {
			}
    	}
    	
    	if (supportsHoldability == 1) return true;
    	else return false;
    }
    
    public boolean supportsGeneratedKeys() {
    	if (supportsGeneratedKeys == 0) { // hasn't been checked
    		supportsGeneratedKeys = -1;
    		try {
				if (metaData.supportsGetGeneratedKeys())
					supportsGeneratedKeys = 1;
			}
			catch (AbstractMethodError e) {
			}
			catch (SQLException e) {
			}
    	}
    	
    	if (supportsGeneratedKeys == 1) return true;
    	else return false;
    }
    
    /**
     * Counts only when holdability is supported. Otherwise the counter stays 0 and option 2
     * commits always disconnect.
     */
    public void addHoldableResultSet() {
    	if (supportsHoldability())
    		holdableResultSets++;
    }
    
    public void removeHoldableResultSet() {
    	if (supportsHoldability())
    		holdableResultSets--;
    }

    /**
     * Determine if this connection is an Oracle connection.
     * @return true if this connection implements oracle.jdbc.OracleConnection
     * or is wrapped in an object that implements this interface.
     */
	public boolean isOracleJdbcConnection() {
		if (isOracleJdbcConnection == 0) { // hasn't been checked
			isOracleJdbcConnection = -1;
			try {
				// Without the Oracle driver on the classpath, the answer is false.
				Class oracleConnectionClass = Class.forName("oracle.jdbc.OracleConnection");
				Connection conn = connection;
				// if the prepared statement caching is on get the physical connection
				if(conn instanceof CachingConnection){
					// The caching wrapper would hide the driver's connection class, so the wrapped
					// connection is tested.
					conn = ((CachingConnection)conn).unwrap();
				}
				if(oracleConnectionClass.isInstance(conn)){
					isOracleJdbcConnection = 1;
				}
			} catch (ClassNotFoundException e) {
				// this isn't an oracle connection
			}
		}
		if (isOracleJdbcConnection == 1) return true;
		else return false; 
	}
    
    private static int getCacheSize(Program program){
    	// Default 100. Values below 1 or not numeric fall back to it: "0" or "abc" gives 100, and
    	// "250" gives 250.
    	int cacheSize = 100;
    	String cacheSizeProp = program._runUnit().getProperties().get("vgj.jdbc.pstmt.cache.size");
    	if(cacheSizeProp != null){
    		try{
    			cacheSize = Integer.parseInt(cacheSizeProp);
    			if(cacheSize < 1)  cacheSize = 100;
    		}catch(NumberFormatException e){
    			
    		}
    	}
    	return cacheSize;
    }
    /**
     * Determine if this connection is a connection to DB2 for VSE
     * 
     */
	public boolean isDB2ForZVSE() {
		if (isDB2ForZVSE == 0) { // hasn't been checked
			isDB2ForZVSE = -1;
			try {
				// Case-sensitive prefix match on the product name reported by the driver.
				if(metaData.getDatabaseProductName().startsWith(DB2_ZVSE_PRODUCT_PREFIX)){
					isDB2ForZVSE = 1;
				}
			} catch (SQLException e) {
				// this isn't a connection to DB2 for VSE
			}
		}
		if (isDB2ForZVSE == 1) return true;
		else return false;
	}
	
    /**
     * Determine if this connection is an DB2 for Z (OS) connection.
     * 
     */
	public boolean isDB2ForZ() {
		if (isDB2ForZ == 0) { // hasn't been checked
			isDB2ForZ = -1;
			try {
				if(metaData.getDatabaseProductName().equals(DB2_Z_PRODUCT_NAME)){
					isDB2ForZ = 1;
				}
			} catch (SQLException e) {
				// this isn't a connection to DB2 for Z
			}
		}
		if (isDB2ForZ == 1) return true;
		else return false;
	}

    /**
     * Determine if this connection is an DB2 for I (AS400)
     * 
     */
	public boolean isDB2ForI() {
		if (isDB2ForI == 0) { // hasn't been checked
			isDB2ForI = -1;
			try {
				if(metaData.getDatabaseProductName().equals(DB2_I_PRODUCT_NAME)){
					isDB2ForI = 1;
				}
			} catch (SQLException e) {
				// this isn't an AS400 connection
			}
		}
		if (isDB2ForI == 1) return true;
		else return false;
	}

    /**
     * Accepts 1 (on), 2 (off) or 4 (restore this connection's commit control). Ignored under
     * commit control 3.
     */
    public void setAutoCommit(int autoCommitValue) throws SQLException {
    	if (commitControl != 3) {
		    // 4 restores the connection's own commit control setting
		    if (autoCommitValue == 4) autoCommitValue = commitControl;
		    if (autoCommitValue == 1) connection.setAutoCommit(true);
		    else if (autoCommitValue == 2) connection.setAutoCommit(false);
    	}
    }
	        
}
