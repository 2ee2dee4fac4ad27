/*
 * Tests how a run unit's database manager reacts to bad connection settings, and which connections
 * commit, rollback and the end of the run unit close under each disconnect option. It also covers
 * how commit control of the default connection changes what a rollback undoes, how the
 * prepared-statement cache reuses and evicts statements, and how a logon provider fills in a
 * missing user ID. Each test builds its run unit with runUnit, changing or removing properties
 * first, and calls endRunUnit where connections stay open.
 */
package com.ibm.javart.sql;

import static com.ibm.javart.sql.SqlJobsTest.*;
import static org.junit.Assert.*;

import com.ibm.javart.JavartException;
import com.ibm.javart.debug.LogonProvider;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

/** Connection errors, disconnect options, commit control and the statement cache. */
public class SqlRulesTest {

	/**
	 * Runs SqlJobsTest's table setup before every test; the row counts asserted below start from
	 * the table it leaves.
	 */
	@Before
	public void makeTable() throws Exception {
		new SqlJobsTest().makeTable();
	}

	/**
	 * Returns the message ID of the JavartException thrown when the default connection is opened.
	 * Java still needs a return after fail(), which never returns normally.
	 */
	private static String connectError(RunUnit ru, Program p) {
		try {
			ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
			fail();
			return null;
		} catch (JavartException e) {
			return e.getMessageID();
		}
	}

	@Test
	public void connectionErrors() throws Exception {
		RunUnit ru = runUnit("vgj.jdbc.default.database.user.password", "wrong");
		// The program overrides _handleHardIoErrors to return true; with it, caughtInV60Mode is
		// expected to copy the message ID and the driver's SQL state into errorCode and sqlState.
		Program p = new Program("P", "P", ru, false, true) {
			public boolean _handleHardIoErrors() {
				return true;
			}
		};
		try {
			ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0505E", e.getMessageID());
			e.caughtInV60Mode(p);
			assertEquals("EGL0505E", p.egl__core__SysVar.errorCode.getValueAsString());
			assertEquals("28P01", p.egl__core__SysVar.sqlState.getValueAsString());
		}
		// Each later run unit breaks one setting: an unknown URL scheme, a driver class that
		// cannot be found, or a driver list holding only a separator. Each is expected to fail
		// with its own message ID.
		ru = runUnit("vgj.jdbc.default.database", "jdbc:nosuch:db");
		assertEquals("EGL0506E", connectError(ru, new Program("P", "P", ru, false, true)));
		ru = runUnit("vgj.jdbc.drivers", "com.example.NoSuchDriver");
		assertEquals("EGL0008E", connectError(ru, new Program("P", "P", ru, false, true)));
		ru = runUnit("vgj.jdbc.drivers", ";");
		assertEquals("EGL0009E", connectError(ru, new Program("P", "P", ru, false, true)));
	}

	@Test
	public void schemaWithoutADefaultDatabaseGivesNoDefaultConnection() throws Exception {
		RunUnit ru = runUnit("vgj.jdbc.schema", "javart");
		// With a schema set but the default database removed, getDefaultConnection returns null
		// rather than throwing.
		ru.getProperties().getProperties().remove("vgj.jdbc.default.database");
		Program p = new Program("P", "P", ru, false, true);
		assertNull(ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1));
	}

	@Test
	public void refusedIsolationLevelClosesTheNewConnection() throws Exception {
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		DatabaseManager manager = ru.getDatabaseManager(p);
		// Tags the connection with an ApplicationName parameter, joined with & or ? depending on
		// whether URL already has a query, so pg_stat_activity can count the sessions still open
		// under that name.
		manager.addAlias("none", URL + (URL.contains("?") ? "&" : "?") + "ApplicationName=javart_isolation");
		try {
			// TRANSACTION_NONE is expected to be refused with an SQLException, and the count of
			// zero shows that the connection opened for the attempt was closed.
			manager.connect("none", "javart", "javart", 3, Connection.TRANSACTION_NONE, 2, p);
			fail();
		} catch (SQLException e) {
			assertEquals("0", query("SELECT count(*) FROM pg_stat_activity WHERE application_name = 'javart_isolation'"));
		}
	}

	@Test
	public void connectionClosedTwiceLeavesTheOthersToCommit() throws Exception {
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		DatabaseManager manager = ru.getDatabaseManager(p);
		DbConnection con = manager.getDefaultConnection(p, 3, -1);
		manager.addAlias("other", URL);
		DbConnection other = manager.connect("other", "javart", "javart", 3, -1, 3, p);
		// Closing the same connection twice must still let the manager commit the rest: the later
		// insert on the default connection is committed and counted.
		other.close();
		other.close();
		ru.commit();
		new JavartStatement(p, con, "INSERT INTO javart_account VALUES (1, 'A', 1)", 0).execute();
		ru.commit();
		assertEquals("1", query("SELECT count(*) FROM javart_account"));
		ru.endRunUnit(p);
	}

	@Test
	public void disconnectOptionsOnCommitAndRollback() throws Exception {
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		DatabaseManager manager = ru.getDatabaseManager(p);
		DbConnection[] cons = new DbConnection[3];
		for (int option = 1; option <= 3; option++) {
			manager.addAlias("d" + option, URL);
			// The loop index is both the alias suffix and the disconnect option passed to connect,
			// so d1, d2 and d3 use options 1, 2 and 3.
			cons[option - 1] = manager.connect("d" + option, "javart", "javart", option, -1, 2, p);
		}
		// Leaves a HOLD result set open on d2 across the commit that follows.
		new JavartStatement(p, cons[1], "SELECT 1", JavartResultSet.HOLD).executeQuery(1, null);
		// After the commit only d1 is closed; d2, with its open cursor, stays connected.
		ru.commit();
		assertTrue(cons[0].getConnection().isClosed());
		assertFalse(cons[1].getConnection().isClosed());
		// The rollback closes d2 and leaves d3 alone in the manager's map, and only endRunUnit
		// closes d3.
		ru.rollback();
		assertTrue(cons[1].getConnection().isClosed());
		assertFalse(cons[2].getConnection().isClosed());
		assertEquals("[d3]", manager.connectionsMap().keySet().toString());
		ru.endRunUnit(p);
		assertTrue(cons[2].getConnection().isClosed());
	}

	@Test
	public void commitControlOfTheDefaultConnection() throws Exception {
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		DbConnection con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		// Without commit control set, the insert stays uncommitted: query counts no row before the
		// rollback or after it.
		new JavartStatement(p, con, "INSERT INTO javart_account VALUES (1, 'A', 1)", 0).execute();
		assertEquals("0", query("SELECT count(*) FROM javart_account"));
		ru.rollback();
		assertEquals("0", query("SELECT count(*) FROM javart_account"));
		ru.endRunUnit(p);

		// With commit control set to autocommit, the insert is committed at once, so the rollback
		// leaves the row counted.
		ru = runUnit("vgj.jdbc.default.database.commitControl", "autocommit");
		p = new Program("P", "P", ru, false, true);
		con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		new JavartStatement(p, con, "INSERT INTO javart_account VALUES (1, 'A', 1)", 0).execute();
		ru.rollback();
		assertEquals("1", query("SELECT count(*) FROM javart_account"));
		ru.endRunUnit(p);
	}

	@Test
	public void preparedStatementCache() throws Exception {
		// A cache of one statement, plus a program that turns caching on, makes the reuse and the
		// eviction below observable.
		RunUnit ru = runUnit("vgj.jdbc.pstmt.cache.size", "1");
		Program p = new Program("P", "P", ru, false, true) {
			public boolean _cachePreparedStatements() {
				return true;
			}
		};
		DbConnection con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		JavartPreparedStatement s = new JavartPreparedStatement(p, con, "SELECT 1", 0);
		// unwrap reaches the driver's statement, so assertSame checks that the same driver object
		// comes back from the cache, whichever wrapper holds it.
		PreparedStatement first = s.getPreparedStatement().unwrap(PreparedStatement.class);
		s.close();
		s = new JavartPreparedStatement(p, con, "SELECT 1", 0);
		assertSame(first, s.getPreparedStatement().unwrap(PreparedStatement.class));
		s.close();
		// With a cache of one, preparing different SQL is expected to close the cached SELECT 1
		// statement.
		new JavartPreparedStatement(p, con, "SELECT 2", 0).close();
		assertTrue(first.isClosed());
		JavartPreparedStatement open = new JavartPreparedStatement(p, con, "SELECT 3", 0);
		PreparedStatement third = open.getPreparedStatement().unwrap(PreparedStatement.class);
		// Closing the connection closes a statement still open on it, both its wrapper and the
		// driver's statement.
		con.close();
		assertTrue(open.getPreparedStatement().isClosed() && third.isClosed());
	}

	@Test
	public void logonProviderSuppliesAndSavesMissingCredentials() throws Exception {
		RunUnit ru = runUnit();
		// Without a user ID property, the manager is expected to ask the logon provider, which
		// here returns javart as both ID and password.
		ru.getProperties().getProperties().remove("vgj.jdbc.default.database.user.id");
		LogonProvider provider = new LogonProvider() {
			public String[] getDatabaseLogon(Program program, String dataSource, String id, boolean retry) {
				return new String[] { "javart", "javart", "true" };
			}

			public String[] getRemoteLogon(Program program, String server, String id) {
				return null;
			}
		};
		ru.setLogonProvider(provider);
		Program p = new Program("P", "P", ru, false, true);
		assertNotNull(ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1));
		// After the connect, the provider reports the ID as saved under the connection's URL.
		assertEquals("javart", provider.getSavedDatabaseLogonInfo(p, URL)[0]);
		ru.endRunUnit(p);
	}
}
