package com.ibm.javart.sql;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.operations.SetEmpty;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An open result set of a program: the rows of a query, read one at a time into the host
 * variables of its into clause. The type is a sum of SCROLL (moves other than next are allowed),
 * HOLD (stays open across commits) and FOR_UPDATE (the current row may be changed). A move only
 * positions; fetch then reads the row it found.
 */
public class JavartResultSet {

	/** The result set may move to any row. */
	public static final int SCROLL = 1;
	/** The result set stays open when the unit of work is committed. */
	public static final int HOLD = 2;
	/** The current row may be updated or deleted. */
	public static final int FOR_UPDATE = 4;

	protected ResultSet resultSet;
	protected DbConnection con;
	protected IntoClause intoClause;
	protected JavartStatement javartStatement;
	protected boolean scrollable;
	protected boolean holdable;
	/** The program's number for this result set, returned by close. */
	public int id;

	/**
	 * @param rsType SCROLL, HOLD and FOR_UPDATE added up
	 * @param resultSet the JDBC results, or null when a subclass moves by other means
	 * @param con the connection
	 * @param intoClause the host variables the rows are read into, or null
	 * @param javartStatement the statement that opened it, or null
	 */
	public JavartResultSet(int rsType, ResultSet resultSet, DbConnection con, IntoClause intoClause, JavartStatement javartStatement) {
		this.resultSet = resultSet;
		this.con = con;
		this.intoClause = intoClause;
		this.javartStatement = javartStatement;
		scrollable = (rsType & SCROLL) != 0;
		holdable = (rsType & HOLD) != 0;
		if (intoClause != null) {
			intoClause.setResultSet(this);
		}
		if (holdable) {
			con.addHoldableResultSet();
		}
	}

	public boolean isHoldable() {
		return holdable;
	}

	/**
	 * Reads the row a move found into the host variables (through the into clause) and sets the SQL
	 * system variables: 0, or 100 when found is false, and then nothing is read. Returns found.
	 */
	public boolean fetch(Program program, boolean found) throws Exception {
		Sql.setSqlSysVars(program, found);
		if (found && intoClause != null) {
			intoClause.fetch();
		}
		fetched();
		return found;
	}

	/** Called after each fetch; a subclass releases what the move needed. */
	public void fetched() throws SQLException {
	}

	/** The move of a loop over the rows; the same as next. */
	public boolean nextRow(Program program) throws SQLException, JavartException {
		return next(program);
	}

	public boolean next(Program program) throws SQLException, JavartException {
		return resultSet.next();
	}

	public boolean previous(Program program) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		return resultSet.previous();
	}

	public boolean first(Program program) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		return resultSet.first();
	}

	public boolean last(Program program) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		return resultSet.last();
	}

	/** Stays on the current row; false when there is none. */
	public boolean current(Program program) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		return resultSet.getRow() != 0;
	}

	/** Moves to row n counted from the first (n &gt; 0) or from the last (n &lt; 0); 0 is an error. */
	public boolean absolute(Program program, int position) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		if (position == 0) throwGetAbsoluteException(program);
		return getAbsolute(program, position);
	}

	protected boolean getAbsolute(Program program, int position) throws SQLException, JavartException {
		return resultSet.absolute(position);
	}

	public boolean relative(Program program, int offset) throws SQLException, JavartException {
		if (!scrollable) throwNotScrollableException(program);
		return resultSet.relative(offset);
	}

	/** Deletes the current row of a FOR_UPDATE result set. */
	public void deleteRow(Program program) throws SQLException, JavartException {
		resultSet.deleteRow();
	}

	/** Closes the results and detaches them from their statement; returns the id. */
	public int close() throws SQLException {
		if (javartStatement != null) {
			javartStatement.setResults(null);
			javartStatement = null;
		}
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
			if (holdable) con.removeHoldableResultSet();
		}
		return id;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public String getCursorName() throws SQLException {
		return resultSet.getCursorName();
	}

	/**
	 * Assigns column n (from 1) of the current row to a host variable of a scalar type, mapped by
	 * HostVariables (others: EGL0003E). SQL NULL empties the variable and makes it null when it is
	 * nullable.
	 */
	public void get(int column, Value target) throws SQLException, JavartException {
		ResultSet rs = getResultSet();
		Program program = intoClause != null ? intoClause._program : null;
		int sqlType = HostVariables.sqlType(target);
		if (sqlType == Types.NULL) {
			JavartUtil.throwTypeCastException(String.valueOf(rs.getObject(column)), rs.getMetaData().getColumnTypeName(column),
					target.getClass().getSimpleName(), program);
		}
		Object value = HostVariables.get(rs, column, sqlType);
		if (value == null) {
			SetEmpty.run(program, target);
			if (target.getNullStatus() != -2) target.setNullStatus(-1);
		} else {
			HostVariables.assign(target, value, program);
			if (target.getNullStatus() == -1) target.setNullStatus(0);
		}
	}

	/** The result set is not scrollable: EGL0510E. */
	protected void throwNotScrollableException(Program program) throws JavartException {
		JavartUtil.throwRuntimeException("EGL0510E", JavartUtil.errorMessage(program, "EGL0510E", new Object[] { String.valueOf(id) }), program);
	}

	/** Position 0 of an absolute move: EGL0511E. */
	protected void throwGetAbsoluteException(Program program) throws JavartException {
		JavartUtil.throwRuntimeException("EGL0511E", JavartUtil.errorMessage(program, "EGL0511E", new Object[] { String.valueOf(id) }), program);
	}
}
