/*
 * Opens database connections through the LWI proxy data source, using one JNDI context built with
 * the platform's provider factory when the manager is created. createDbConnection passes that
 * context and the connection settings to DbConnection.connectLWI. getDefaultConnection lets the
 * superclass try first. Only if no default connection is held does it open an unnamed connection,
 * register it as "*Default", and make it both the default and the current connection. It also
 * traces database and driver details when SQL tracing is on, and turns failures into EGL0505E
 * errors.
 */
package com.ibm.javart.sql;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.JndiResolver;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.JavartUtil;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Overrides the DatabaseManagerJ2EE class to handle use of the
 * default connection, issue errors and to get the LWI datasource.
 */
public class DatabaseManagerLwi extends DatabaseManagerJ2EE
{    
    private InitialContext initialContext;
    
    /**
     * Create the database manager
     *
     * @param props the program properties
     * @param program the program 
     * @param jndiResolver provides lookup services for the DataSource
     */
    public DatabaseManagerLwi(Properties props, Program program,  JndiResolver jndiResolver) throws JavartException {
    	super(props, jndiResolver);
		try {
			Hashtable properties = new Hashtable();
			properties.put("java.naming.factory.initial", "com.ibm.pvc.jndi.provider.java.InitialContextFactory");
			initialContext = new InitialContext(properties);
		} catch (NamingException e) {
			// A naming failure is reported as EGL0007E, with the exception as the message
			// argument.
			JavartUtil.throwRuntimeException("EGL0007E",JavartUtil.errorMessage(program,"EGL0007E",new Object[] {e}), program);	
		}
    }
    
	protected DbConnection createDbConnection(String name, String user, String password, int disconnectOption, int isolationLevel, int commitControl, Program program) throws SQLException, NamingException {
		return DbConnection.connectLWI(name, initialContext, user, password, disconnectOption, isolationLevel, commitControl, this, program);
    }    
    
	/**
	 * Sets up the default connection
	 */
	public DbConnection getDefaultConnection(Program program, int disconnectOption, int isolationLevel) throws JavartException {
		super.getDefaultConnection(program, disconnectOption, isolationLevel);
		if (defaultConnection.get() == null) {
		    Trace trace = program._runUnit().getTrace();
			// Trace bit 128 turns on the SQL tracing used below.
			boolean trcSql = trace.traceIsOn(128);
    		try {
                // With a null name, connectLWI asks the proxy for the "" configuration. Commit
                // control 0 matches neither 1 nor 2 in setUpConnection, so auto-commit stays as
                // the connection has it.
                DbConnection con = createDbConnection(null, null, null, disconnectOption, isolationLevel, 0, program);
    			connections.get().put("*Default", con);
    			defaultConnection.set(con);
    		    if (trcSql) {
    		    	DatabaseMetaData md = con.getMetaData();
    	  	        trace.put("     Database is " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
    	  	        trace.put("     JDBC driver is " + md.getDriverName() + " " + md.getDriverVersion());
    	  	    }
			}
    		catch (Exception e) {
    			if (e instanceof SQLException) {
    				// SQL errors first fill the program's SQL system variables, and are traced
    				// when SQL tracing is on.
    				Sql.setSqlSysVars(program, (SQLException)e);
    	            if (trcSql) traceSQLException((SQLException)e, trace);
    			}
				// The program's hard I/O error setting decides whether EGL0505E is raised as a
				// handleable error or as a plain runtime error.
				if (program._handleHardIoErrors()) {
	    			JavartUtil.throwV60HandleableRuntimeException("EGL0505E",JavartUtil.errorMessage(program,"EGL0505E",new Object[] {"*Default", e.getMessage()}), program);	
				}else{
	    			JavartUtil.throwRuntimeException("EGL0505E",JavartUtil.errorMessage(program,"EGL0505E",new Object[] {"*Default", e.getMessage()}), program);	
				}
    		}
			currentConnection.set(defaultConnection.get());
		}
		
		return defaultConnection.get();		

    }    
}
