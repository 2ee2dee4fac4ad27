package com.ibm.javart.sql;

import com.ibm.javart.BooleanValue;
import com.ibm.javart.CharValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.StringValue;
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
	 * Sets marker n (from 1) to a host variable of type INT, SMALLINT, BOOLEAN, CHAR or STRING
	 * (others: EGL0003E); a null variable sets SQL NULL.
	 */
	public void setParameter(int index, Value value) throws SQLException, JavartException {
		PreparedStatement ps = getPreparedStatement();
		boolean isNull = value.getNullStatus() == -1;
		if (value instanceof IntValue) {
			if (isNull) ps.setNull(index, Types.INTEGER);
			else ps.setInt(index, ((IntValue)value).getValue());
		} else if (value instanceof SmallintValue) {
			if (isNull) ps.setNull(index, Types.SMALLINT);
			else ps.setShort(index, ((SmallintValue)value).getValue());
		} else if (value instanceof BooleanValue) {
			if (isNull) ps.setNull(index, Types.BOOLEAN);
			else ps.setBoolean(index, ((BooleanValue)value).getValue());
		} else if (value instanceof CharValue) {
			if (isNull) ps.setNull(index, Types.CHAR);
			else ps.setString(index, ((CharValue)value).getValueAsString());
		} else if (value instanceof StringValue) {
			if (isNull) ps.setNull(index, Types.VARCHAR);
			else ps.setString(index, ((StringValue)value).getValue());
		} else {
			JavartUtil.throwTypeCastException(value.toConcatString(program), value.getClass().getSimpleName(), "SQL", program);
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
