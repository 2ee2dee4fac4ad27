/*
 * Runs PostgreSQL stored procedures through HostSpCaller against the database named by the
 * javart.test.db.url property. Each test first creates or replaces a plpgsql procedure over its
 * own admin connection, then builds a run unit whose properties list the PostgreSQL driver, plus a
 * Program to call from. The first test hands the run unit an explicit connection and checks that
 * the INOUT arguments come back changed. The second starts with no connection, expects the call to
 * fail, then sets the default-database properties and expects the same call to succeed. A failed
 * call is reported as EGL0083E in both tests.
 */
package com.ibm.javart.calls;

import static org.junit.Assert.*;

import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.NumericDecItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/** The stored procedure call on PostgreSQL (property javart.test.db.url). */
public class HostSpCallerTest {

	/**
	 * A system property can override this, so the tests can run against any reachable database;
	 * the default is a local one.
	 */
	static final String URL = System.getProperty("javart.test.db.url", "jdbc:postgresql://localhost:5432/javart");

	@Test
	public void storedProcedureChangesTheArguments() throws Exception {
		try (Connection admin = DriverManager.getConnection(URL, "javart", "javart");
				Statement statement = admin.createStatement()) {
			// Each INOUT parameter changes in its own way, so each assertion follows one argument:
			// 41 becomes 42, abc becomes ABC, and 1.25 times 3 is 3.75.
			statement.execute("CREATE OR REPLACE PROCEDURE javart_calls_sp(INOUT n integer, INOUT s varchar, INOUT d numeric) "
				+ "LANGUAGE plpgsql AS $$ BEGIN n := n + 1; s := upper(s); d := d * 3; END $$");
		}
		RunUnit ru = new RunUnit(new JavartProperties());
		ru.getProperties().put("vgj.jdbc.drivers", "org.postgresql.Driver");
		Program caller = new Program("Caller", "Caller", ru, true, true);
		// Registers the connection with the run unit so HostSpCaller has one to call on; the
		// second test shows the call failing without it.
		ru.addConnection(DriverManager.getConnection(URL, "javart", "javart"), "javart", 4, caller);
		IntItem number = new IntItem("n", -2, "I;");
		number.setValue(41);
		StringItem text = new StringItem("s", -2, "S;");
		text.setValue("abc");
		// A DECIMAL(7,2) item, so 3.75 fits and keeps both decimal places when read back as a
		// plain string.
		NumericDecItem amount = new NumericDecItem("d", -2, 7, 2, (byte)8, "d7:2;");
		amount.setValue(new BigDecimal("1.25"));
		CallOptions options = CallTestPrograms.options("", 31, "", "");

		// The procedure name is the call target, and the arguments go by position into its three
		// INOUT parameters.
		new HostSpCaller().call("javart_calls_sp", new JavartSerializable[] { number, text, amount }, options, caller);
		assertEquals(42, number.getValue());
		assertEquals("ABC", text.getValue());
		assertEquals("3.75", amount.getValue(caller).toPlainString());

		try {
			// One argument for a three-parameter procedure makes the database call fail, which
			// comes back as EGL0083E.
			new HostSpCaller().call("javart_calls_sp", new JavartSerializable[] { number }, options, caller);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0083E", e.getMessageID());
		}
	}

	@Test
	public void storedProcedureRunsOnTheDefaultConnectionOnceThereIsOne() throws Exception {
		try (Connection admin = DriverManager.getConnection(URL, "javart", "javart");
				Statement statement = admin.createStatement()) {
			statement.execute("CREATE OR REPLACE PROCEDURE javart_calls_sp1(INOUT n integer) "
				+ "LANGUAGE plpgsql AS $$ BEGIN n := n * 2; END $$");
		}
		RunUnit ru = new RunUnit(new JavartProperties());
		ru.getProperties().put("vgj.jdbc.drivers", "org.postgresql.Driver");
		Program caller = new Program("Caller", "Caller", ru, true, true);
		IntItem number = new IntItem("n", -2, "I;");
		number.setValue(21);
		CallOptions options = CallTestPrograms.options("", 31, "", "");
		// No connection has been added and no default database is set yet, so this call fails with
		// the same ID.
		try {
			new HostSpCaller().call("javart_calls_sp1", new JavartSerializable[] { number }, options, caller);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0083E", e.getMessageID());
		}
		// Once the default database URL, user and password are in the run unit's properties,
		// HostSpCaller can open a connection by itself.
		ru.getProperties().put("vgj.jdbc.default.database", URL);
		ru.getProperties().put("vgj.jdbc.default.database.user.id", "javart");
		ru.getProperties().put("vgj.jdbc.default.database.user.password", "javart");

		new HostSpCaller().call("javart_calls_sp1", new JavartSerializable[] { number }, options, caller);
		// 21 doubled by the procedure.
		assertEquals(42, number.getValue());
		ru.endRunUnit(caller);
	}
}
