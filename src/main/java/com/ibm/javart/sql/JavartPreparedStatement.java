package com.ibm.javart.sql;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A statement prepared once with ? markers, whose host variables are set before each run. The
 * connection keeps it open until it is closed, and closes it when the connection closes; on a
 * connection that caches prepared statements, closing it leaves it in the cache for the next
 * statement with the same SQL.
 */
public class JavartPreparedStatement extends JavartStatement {

	public JavartPreparedStatement(Program program, DbConnection con, String sql, int rsType) throws SQLException {
		super(program, con, sql, rsType, con.prepareStatement(sql, (rsType & JavartResultSet.HOLD) != 0, resultSetType(rsType), concurrency(rsType)));
		con.opened(this);
	}

	public PreparedStatement getPreparedStatement() {
		return (PreparedStatement)statement;
	}

	/**
	 * Sets marker n (from 1) to a host variable of a scalar type, mapped by HostVariables (others:
	 * EGL0003E); a null variable sets SQL NULL.
	 */
	public void setParameter(int index, Value value) throws SQLException, JavartException {
		PreparedStatement ps = getPreparedStatement();
		int sqlType = HostVariables.sqlType(value);
		if (sqlType == Types.NULL) {
			JavartUtil.throwTypeCastException(value.toConcatString(program), value.getClass().getSimpleName(), "SQL", program);
		} else if (value.getNullStatus() == -1) {
			ps.setNull(index, sqlType);
		} else {
			HostVariables.set(ps, index, value, program);
		}
	}

	@Override
	protected int executeUpdate() throws SQLException {
		return getPreparedStatement().executeUpdate();
	}

	@Override
	protected ResultSet executeQuery() throws SQLException {
		return getPreparedStatement().executeQuery();
	}

	@Override
	public void close() throws SQLException {
		con.closed(this);
		super.close();
	}
}
