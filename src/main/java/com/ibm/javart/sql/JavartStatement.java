package com.ibm.javart.sql;

import com.ibm.javart.resources.Program;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One SQL statement of a program on a connection, run as given (no host variables): a statement
 * that changes rows, or a query whose rows are opened as a JavartResultSet. The result set type
 * (JavartResultSet.SCROLL, HOLD, FOR_UPDATE) is fixed when the statement is made. A statement that
 * runs sets the SQL system variables to 0; a failure is thrown as the driver's SQLException.
 */
public class JavartStatement {

	protected Program program;
	protected DbConnection con;
	protected String sql;
	protected int rsType;
	protected Statement statement;
	protected JavartResultSet results;

	public JavartStatement(Program program, DbConnection con, String sql, int rsType) throws SQLException {
		this(program, con, sql, rsType, con.createStatement((rsType & JavartResultSet.HOLD) != 0, resultSetType(rsType), concurrency(rsType)));
	}

	protected JavartStatement(Program program, DbConnection con, String sql, int rsType, Statement statement) {
		this.program = program;
		this.con = con;
		this.sql = sql;
		this.rsType = rsType;
		this.statement = statement;
	}

	protected static int resultSetType(int rsType) {
		return (rsType & JavartResultSet.SCROLL) != 0 ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
	}

	protected static int concurrency(int rsType) {
		return (rsType & JavartResultSet.FOR_UPDATE) != 0 ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
	}

	/** Runs a statement that returns no rows; returns the number of rows it changed. */
	public int execute() throws SQLException {
		int count = executeUpdate();
		Sql.setSqlSysVars(program, true);
		return count;
	}

	protected int executeUpdate() throws SQLException {
		return statement.executeUpdate(sql);
	}

	/**
	 * Runs the query and opens its rows for the into clause, under the program's result set id.
	 * Results still open on this statement are closed first.
	 */
	public JavartResultSet executeQuery(int id, IntoClause intoClause) throws SQLException {
		if (results != null) {
			results.close();
		}
		ResultSet rs = executeQuery();
		Sql.setSqlSysVars(program, true);
		results = new JavartResultSet(rsType, rs, con, intoClause, this);
		results.id = id;
		return results;
	}

	protected ResultSet executeQuery() throws SQLException {
		return statement.executeQuery(sql);
	}

	/** The open results of this statement, or null once they are closed. */
	public void setResults(JavartResultSet results) {
		this.results = results;
	}

	/** Closes the open results and the statement. */
	public void close() throws SQLException {
		try {
			if (results != null) {
				results.close();
			}
		} finally {
			statement.close();
		}
	}
}
