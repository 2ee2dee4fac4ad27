/*
 * Drives a named SQL cursor by executing FETCH statements rather than moving a JDBC ResultSet.
 * Each move builds FETCH text for reposition, which reuses one lazily created Statement, keeps the
 * latest fetch's result set and reports whether it holds a row; getResultSet exposes that row.
 * Every move except next requires a scrollable cursor. close releases the cursor with CLOSE and
 * DEALLOCATE GLOBAL, discards the statement, and lowers the connection's holdable count.
 */
package com.ibm.javart.sql;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JavartCursor extends JavartResultSet
{	
	protected String name;

	private ResultSet repositionResults;
	private Statement repositionStatement;
		
	/**
	 * @param rsType the expected ResultSet type
	 * @param name the cursor name
	 * @param con the connection
	 * @param ic the into clause
	 */
    public JavartCursor(int rsType, String name, DbConnection con, IntoClause ic)
    {
    	super(rsType, null, con, ic, null);
    	this.name = name;
    }
    
	/**
	 * @see com.ibm.javart.sql.JavartResultSet#fetched()
	 */
	public void fetched() throws SQLException {
		// Releases the single-row result of the last FETCH once its row has been consumed; the
		// next move creates a new one.
		repositionResults.close();
		repositionResults = null;
	}	
    /**
     * Same as next for a cursor
     * @see JavartResultSet#nextRow()
     */
	public boolean nextRow(Program program) throws SQLException, JavartException {
		return next(program);
	}
    
	/**
     * @throws JavartException 
	 * @throws SQLException 
	 * @see com.ibm.javart.sql.JavartResultSet#next()
	 */
	public boolean next(Program program) throws SQLException, JavartException {
		// next works on forward-only cursors too, so it has no scrollable check.
		return reposition("FETCH NEXT FROM " + name);
	}

	/**
	 * @see com.ibm.javart.sql.JavartResultSet#previous()
	 */
	public boolean previous(Program program) throws SQLException, JavartException {
		// Checking first gives a forward-only cursor the not-scrollable error instead of a
		// database error.
		if (!scrollable) throwNotScrollableException(program);
		return reposition("FETCH PRIOR FROM " + name);
	}

	/**
	 * @see com.ibm.javart.sql.JavartResultSet#first()
	 */
	public boolean first(Program program) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		return reposition("FETCH FIRST FROM " + name);
	}

	/**
	 * @see com.ibm.javart.sql.JavartResultSet#last()
	 */
	public boolean last(Program program) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		return reposition("FETCH LAST FROM " + name);
	}
	
	/**
	 * @see com.ibm.javart.sql.JavartResultSet#current()
	 */
	public boolean current(Program program) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		// RELATIVE 0 fetches the row the cursor is on again without moving.
		return reposition("FETCH RELATIVE 0 FROM " + name);
	}
		
	/**
	 * @see com.ibm.javart.sql.JavartResultSet#absolute(int)
	 */
	public boolean absolute(Program program, int position) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		// Position 0 names no row, so it is rejected before any FETCH.
		if (position == 0) throwGetAbsoluteException(program);
		return getAbsolute(program,position);
	}

	protected boolean getAbsolute(Program program, int position) throws SQLException, JavartException {
		if (position > 0) {
			// Example: position 3 fetches FIRST (row 1), then RELATIVE 2 to reach row 3. If FIRST
			// finds no row, the result is false and no second fetch is issued.
			if (reposition("FETCH FIRST FROM " + name)) return reposition("FETCH RELATIVE " + (position - 1) + " FROM " + name);
		}
		else if (position < 0) {
			// Example: position -2 fetches LAST, then RELATIVE -1, landing on the second-to-last
			// row.
			if (reposition("FETCH LAST FROM " + name)) return reposition("FETCH RELATIVE " + (position + 1) + " FROM " + name);
		}
		return false;
	}

	/**
	 * @see com.ibm.javart.sql.JavartResultSet#deleteRow()
	 */
	public void deleteRow(Program program) throws SQLException, JavartException {
		// no-op
	}

	/**
	 * @see com.ibm.javart.sql.JavartResultSet#relative(int)
	 */
	public boolean relative(Program program, int relativePosition) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		// Unlike absolute, a relative position of 0 is passed straight through.
		return reposition("FETCH RELATIVE " + relativePosition + " FROM " + name);
	}
	
	protected boolean reposition(String action) throws SQLException {
		// Under JDBC, each executeQuery on the same Statement closes the previous result set, so
		// only the latest fetch's rows stay open.
		if (repositionStatement == null) repositionStatement = con.getConnection().createStatement();
		repositionResults = repositionStatement.executeQuery(action);
		// True when the FETCH returned a row, which is then current in repositionResults.
		return repositionResults.next();
	}
	
	/** 
	 * @see com.ibm.javart.sql.JavartResultSet#close()
	 */
	public int close() throws SQLException {
		if (javartStatement != null) {
			// Unlinks the owning statement from these results before the database cursor is
			// released.
			javartStatement.setResults(null);
			javartStatement = null;
		}
		if (repositionResults != null) {
			repositionResults.close();
			repositionResults = null;
		}
		// CLOSE and then DEALLOCATE GLOBAL release the named cursor. The statement is then
		// discarded, also when either fails; after both succeed the holdable count is decremented.
		if (repositionStatement == null) repositionStatement = con.getConnection().createStatement();
		try {
			repositionStatement.executeUpdate("CLOSE " + name);
			repositionStatement.executeUpdate("DEALLOCATE GLOBAL " + name);
		}
		finally {
			repositionStatement.close();
			repositionStatement = null;
		}
		if (isHoldable()) con.removeHoldableResultSet();
		return id;

	}
		
	/** 
	 * @see com.ibm.javart.sql.JavartResultSet#getResultSet()
	 */
	public ResultSet getResultSet() {
		// Null after fetched or close, so column data can be read only between a successful move
		// and fetched.
		return repositionResults;
	}

	/** 
	 * @see com.ibm.javart.sql.JavartResultSet#getCursorName()
	 */
	public String getCursorName() throws SQLException {
		// The same name is used in every FETCH, CLOSE and DEALLOCATE text built here.
		return name;
	}
					
}
