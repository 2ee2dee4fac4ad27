/*
 * Runs a program from plain Java through a bean wrapper and checks that the program's database
 * work joins a transaction the caller controls. InsertProgram inserts its parameter into a table
 * and rewrites the parameter. InsertProgramWrapper copies its bean property into a call argument,
 * calls through the PowerServer and copies the changed value back. The test gives one connection,
 * with autocommit off, to a SharedResourcePowerServer, so an insert shows on a second connection
 * only after the power server commits, and a rollback discards it.
 */
package com.ibm.javart.wrappers;

import static org.junit.Assert.*;

import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.PowerServer;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** Plain Java calling a program through a bean wrapper, on PostgreSQL (property javart.test.db.url). */
public class ProgramWrapperTest {

	/**
	 * The system property can override the database URL; the test needs a reachable PostgreSQL
	 * server that accepts the javart login.
	 */
	static final String URL = System.getProperty("javart.test.db.url", "jdbc:postgresql://localhost:5432/javart");

	/** A program shaped like generated code: inserts its STRING parameter into javart_calls_wrapper. */
	public static class InsertProgram extends Program {
		private static final long serialVersionUID = 70L;

		public StringValue name = new StringItem("name", -2, "S;");

		public InsertProgram(RunUnit ru) throws JavartException {
			super("InsertProgram", "InsertProgram", ru, true, true);
		}

		public JavartSerializable[] _parameters() {
			return new JavartSerializable[] { name };
		}

		public void _start() throws Exception {
			// Takes the JDBC connection from the run unit's current connection; the commit and
			// rollback checks expect this to be the connection given to the power server.
			Connection connection = _runUnit().getDatabaseManager(this).getCurrentConnection().getConnection();
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO javart_calls_wrapper VALUES (?)")) {
				insert.setString(1, name.getValue());
				insert.executeUpdate();
			}
			// Changes the parameter so the wrapper can show that values flow back to the caller.
			name.setValue("inserted " + name.getValue());
		}
	}

	/** The bean a generator makes for InsertProgram. */
	public static class InsertProgramWrapper extends ProgramWrapper {
		private static final long serialVersionUID = 70L;

		private String name;

		public InsertProgramWrapper(PowerServer powerServer) {
			super(powerServer);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		protected RunUnit _createRunUnit() {
			return new RunUnit(new JavartProperties());
		}

		protected Program _createProgram() throws JavartException {
			return new Program("InsertProgramWrapper", "InsertProgramWrapper", _runUnit(), true, true);
		}

		public void execute() throws JavartException {
			try {
				// Each call gets a fresh argument that carries the bean property into the program.
				StringItem arg = new StringItem("name", -2, "S;");
				arg.setValue(name);
				// The package and class name in the options together spell the binary name of the
				// nested InsertProgram class.
				powerServer.call("InsertProgram", new JavartSerializable[] { arg }, new CallOptions(
					"ProgramWrapperTest$InsertProgram", 0, 0, "com.ibm.javart.wrappers", "", "", "", "", "", "", "", 0,
					0, "", "", "", "", 23), _program());
				// Copies the value the program left in the argument back into the property, which
				// is how getName comes to return "inserted committed".
				name = arg.getValue();
			} catch (Exception e) {
				throwCaughtException(e);
			}
		}
	}

	private static int rows(Connection check, String name) throws Exception {
		try (PreparedStatement count = check.prepareStatement("SELECT count(*) FROM javart_calls_wrapper WHERE name = ?")) {
			count.setString(1, name);
			try (ResultSet rs = count.executeQuery()) {
				// A count query returns exactly one row, so the result of next is not checked.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	public void wrapperCallCommitsAndRollsBack() throws Exception {
		try (Connection check = DriverManager.getConnection(URL, "javart", "javart");
				Statement statement = check.createStatement()) {
			statement.execute("CREATE TABLE IF NOT EXISTS javart_calls_wrapper (name varchar(40))");
			statement.execute("DELETE FROM javart_calls_wrapper");
			Connection shared = DriverManager.getConnection(URL, "javart", "javart");
			// With autocommit off, the program's insert stays pending until the power server
			// commits or rolls back.
			shared.setAutoCommit(false);
			SharedResourcePowerServer powerServer = new SharedResourcePowerServer();
			powerServer.addConnection(shared, "javart");

			InsertProgramWrapper bean = new InsertProgramWrapper(powerServer);
			bean.setName("committed");
			bean.execute();
			assertEquals("inserted committed", bean.getName());
			// The check connection cannot see the row before the commit.
			assertEquals(0, rows(check, "committed"));
			powerServer.commit();
			assertEquals(1, rows(check, "committed"));
			// The power server returns the same connection object it was given under that name.
			assertSame(shared, powerServer.getConnection("javart"));

			bean.setName("rolled back");
			bean.execute();
			powerServer.rollBack();
			// Closing the power server is expected to leave the shared connection open, so the
			// test closes it itself.
			powerServer.close();
			assertEquals(0, rows(check, "rolled back"));
			assertFalse(shared.isClosed());
			shared.close();
		}
	}
}
