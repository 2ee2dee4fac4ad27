/*
 * Runs as a generated SQL program over javart_account, using four host variables, one default
 * connection and prepared statements that it opens and closes one by one. mode, its only
 * parameter, picks between an insert-read-update sequence and a blanket update followed by an
 * exception. SQLExceptions are turned into runtime errors by Sql.throwSqlException, while other
 * exceptions leave _start unchanged for the run unit to handle.
 */
package com.ibm.javart.sql;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.sql.SQLException;

/**
 * A program shaped like generated code over table javart_account (id, name, amount). Mode 1 adds
 * three rows, reads row 2 into its host variables and adds 5 to its amount; mode 2 sets every
 * amount to 0 and then fails. The run unit commits or rolls back.
 */
public class AccountProgram extends Program {
	private static final long serialVersionUID = 70L;

	public IntValue mode;
	public IntValue id;
	public CharValue name;
	public IntValue amount;

	public AccountProgram(RunUnit ru) throws JavartException {
		super("AccountProgram", "AccountProgram", ru, true, true);
		mode = new IntItem("mode", -2, "I;");
		id = new IntItem("id", -2, "I;");
		name = new CharItem("name", 0, 10, false, "?C10;");
		amount = new IntItem("amount", -2, "I;");
	}

	/**
	 * mode is the only value passed in; id, name and amount stay internal host variables that
	 * callers read afterwards.
	 */
	public JavartSerializable[] _parameters() {
		return new JavartSerializable[] { mode };
	}

	public void _start() throws Exception {
		DbConnection ezeCon = _runUnit().getDatabaseManager(this).getDefaultConnection(this, 3, -1);
		try {
			if (mode.getValue() == 1) {
				for (int i = 1; i <= 3; i++) {
					id.setValue(i);
					name.setValue("ROW" + i);
					amount.setValue(i * 10);
					JavartPreparedStatement ezeStmt = new JavartPreparedStatement(this, ezeCon,
							"INSERT INTO javart_account (id, name, amount) VALUES (?, ?, ?)", 0);
					ezeStmt.setParameter(1, id);
					ezeStmt.setParameter(2, name);
					ezeStmt.setParameter(3, amount);
					ezeStmt.execute();
					ezeStmt.close();
				}
				// name and amount are cleared before the SELECT, so the values seen afterwards
				// come from row 2 and not from the last insert.
				id.setValue(2);
				name.setValue("");
				amount.setValue(0);
				JavartPreparedStatement ezeStmt = new JavartPreparedStatement(this, ezeCon,
						"SELECT name, amount FROM javart_account WHERE id = ?", 0);
				ezeStmt.setParameter(1, id);
				JavartResultSet ezeRs = ezeStmt.executeQuery(1, new Into(this));
				// next positions the result set, and fetch copies the row into name and amount
				// through Into.
				ezeRs.fetch(this, ezeRs.next(this));
				ezeStmt.close();
				// Row 2 was inserted with an amount of 20, so this becomes 25, and the table total
				// becomes 10+25+30=65.
				amount.setValue(amount.getValue() + 5);
				ezeStmt = new JavartPreparedStatement(this, ezeCon, "UPDATE javart_account SET amount = ? WHERE id = ?", 0);
				ezeStmt.setParameter(1, amount);
				ezeStmt.setParameter(2, id);
				ezeStmt.execute();
				ezeStmt.close();
			} else {
				// Every mode other than 1 takes this branch. The IllegalStateException is not an
				// SQLException, so the catch below does not touch it.
				new JavartStatement(this, ezeCon, "UPDATE javart_account SET amount = 0", 0).execute();
				throw new IllegalStateException("mode 2 fails after its update");
			}
		} catch (SQLException e) {
			Sql.throwSqlException(this, e);
		}
	}

	/** The into clause of the SELECT: name and amount. */
	class Into extends IntoClause {
		/**
		 * As an inner class, Into writes the enclosing program's name and amount fields.
		 */
		Into(Program program) {
			super(program);
		}

		public boolean fetch() throws Exception {
			// Column 1 goes to name and column 2 to amount, in the order of the SELECT list.
			$resultSet.get(1, name);
			$resultSet.get(2, amount);
			return true;
		}
	}
}
