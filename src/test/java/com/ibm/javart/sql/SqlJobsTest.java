/*
 * Runs the SQL layer against a PostgreSQL database and checks each result with queries on a
 * separate JDBC connection, so only committed rows are counted. runUnit builds the run-unit
 * properties, and makeTable recreates javart_account before each test. The tests cover
 * AccountProgram's commit and rollback, host variables of several types, named and aliased
 * connections, a connection handed in by a host, JNDI and lwi data sources, and a scroll cursor
 * declared by name.
 */
package com.ibm.javart.sql;

import static org.junit.Assert.*;

import com.ibm.javart.DateItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.NumericDecItem;
import com.ibm.javart.SecondIntervalItem;
import com.ibm.javart.TimestampItem;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.security.TeaEncrypter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The SQL jobs against PostgreSQL (property javart.test.db.url), on table javart_account made
 * anew for each test.
 */
public class SqlJobsTest {

	static final String URL = System.getProperty("javart.test.db.url", "jdbc:postgresql://localhost:5432/javart");

	/** A run unit whose default database is the test database, its password kept as crypto:. */
	static RunUnit runUnit(String... keysAndValues) {
		// The key and value pairs are applied after the defaults, so a later pair overrides a
		// default. An odd count throws ArrayIndexOutOfBoundsException on the last key.
		JavartProperties props = new JavartProperties();
		props.put("vgj.jdbc.drivers", "org.postgresql.Driver");
		props.put("vgj.jdbc.default.database", URL);
		props.put("vgj.jdbc.default.database.user.id", "javart");
		props.put("vgj.jdbc.default.database.user.password", "crypto: " + new TeaEncrypter().encrypt("javart"));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			props.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new RunUnit(props);
	}

	/**
	 * A plain JDBC connection outside any run unit, with autocommit on by default, so it sees only
	 * committed data.
	 */
	static Connection direct() throws SQLException {
		return DriverManager.getConnection(URL, "javart", "javart");
	}

	/** The result of a one-value query, read on a connection of its own. */
	static String query(String sql) throws SQLException {
		try (Connection c = direct(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Only the first row is read, and the boolean from next is ignored, so the query must
			// return a row.
			rs.next();
			return rs.getString(1);
		}
	}

	static void update(String sql) throws SQLException {
		try (Connection c = direct(); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	/**
	 * A new table for each test keeps rows from one test out of the counts of another.
	 */
	@Before
	public void makeTable() throws SQLException {
		update("DROP TABLE IF EXISTS javart_account");
		update("CREATE TABLE javart_account (id INT PRIMARY KEY, name CHAR(10), amount INT)");
	}

	@Test
	public void programCommitsInOneRunUnitAndRollsBackInAnother() throws Exception {
		RunUnit ru = runUnit();
		AccountProgram program = new AccountProgram(ru);
		program.mode.setValue(1);
		ru.start(program);
		assertNull(ru.getFatalError());
		assertEquals("ROW2", program.name.getValueAsString().trim());
		assertEquals(25, program.amount.getValue());
		assertEquals(0, program.egl__core__SysVar.sqlcode.getValue());
		// 3 rows summing 10+25+30=65 show that the mode 1 work was committed.
		assertEquals("3 65", query("SELECT count(*) || ' ' || sum(amount) FROM javart_account"));

		ru = runUnit();
		program = new AccountProgram(ru);
		program.mode.setValue(2);
		ru.start(program);
		// The mode 2 exception ends the run unit with a fatal error, and the total of 65 shows its
		// blanket update was rolled back.
		assertEquals("EGL0099E", ru.getFatalError().getMessageID());
		assertEquals("65", query("SELECT sum(amount) FROM javart_account"));
	}

	/** DECIMAL, DATE, TIMESTAMP and an interval as text go in and come back; the NULL comes back null. */
	@Test
	public void decimalDateTimestampAndIntervalHostVariablesRoundTrip() throws Exception {
		update("DROP TABLE IF EXISTS javart_typed");
		update("CREATE TABLE javart_typed (id INT, price DECIMAL(7,2), day DATE, stamp TIMESTAMP, span VARCHAR(10))");
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		DbConnection con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		IntItem id = new IntItem("id", -2, "I;");
		NumericDecItem price = new NumericDecItem("price", 0, 7, 2, (byte)8, "?d7:2;");
		DateItem day = new DateItem("day", -2, "K;");
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// clear() first, so the calendar holds exactly this instant, with no leftover
		// milliseconds.
		cal.set(2024, Calendar.FEBRUARY, 29, 13, 45, 2);
		TimestampItem stamp = new TimestampItem("stamp", -2, 14, 6, 100000, "yyyyMMddHHmmssffffff", cal, 123456000,
				"J'yyyyMMddHHmmssffffff';");
		SecondIntervalItem span = new SecondIntervalItem("span", -2, 0, 2, 2, 2, 3, "R'HHmmssfff';");
		price.setValue(new BigDecimal("12345.67"));
		day.setValue(cal);
		// The interval is -(26 h 3 min 4 s), which is -93784 seconds, with -5000 as its second
		// component; the text form stored is checked below.
		span.setValue(-(26 * 3600 + 3 * 60 + 4), -5000);
		for (int i = 1; i <= 2; i++) {
			JavartPreparedStatement insert = new JavartPreparedStatement(p, con, "INSERT INTO javart_typed VALUES (?, ?, ?, ?, ?)", 0);
			id.setValue(i);
			insert.setParameter(1, id);
			insert.setParameter(2, price);
			insert.setParameter(3, day);
			insert.setParameter(4, stamp);
			insert.setParameter(5, span);
			insert.execute();
			insert.close();
			// Set after the first insert, so row 1 holds the price and row 2 holds NULL.
			price.setNullStatus(-1);
		}
		// The commit makes both rows visible to the separate connection that query uses.
		ru.commit();
		assertEquals("12345.67 2024-02-29 2024-02-29 13:45:02.123456 -260304005",
				query("SELECT price || ' ' || day || ' ' || stamp || ' ' || span FROM javart_typed WHERE id = 1"));

		// Every host variable is overwritten with other values, so the assertions that follow can
		// only pass if fetch filled them.
		price.setValue(BigDecimal.ONE);
		day.setValue(Calendar.getInstance());
		stamp.setValue(Calendar.getInstance(), 0);
		span.setValue(0, 0);
		JavartPreparedStatement select = new JavartPreparedStatement(p, con, "SELECT price, day, stamp, span FROM javart_typed ORDER BY id", 0);
		JavartResultSet rs = select.executeQuery(1, new IntoClause(p) {
			public boolean fetch() throws Exception {
				$resultSet.get(1, price);
				$resultSet.get(2, day);
				$resultSet.get(3, stamp);
				$resultSet.get(4, span);
				return true;
			}
		});
		rs.fetch(p, rs.next(p));
		assertEquals("12345.67", price.getValue(p).toPlainString());
		assertEquals(0, price.getNullStatus());
		// The DATE column drops the time of day, so the fetched day is 13:45:02 earlier than cal.
		assertEquals(cal.getTimeInMillis(), day.getValue(p).getTimeInMillis() + (13 * 3600 + 45 * 60 + 2) * 1000);
		assertEquals("2024-02-29 13:45:02.123456", stamp.toConcatString(p));
		assertEquals("-260304005", span.toConcatString(p));
		rs.fetch(p, rs.next(p));
		// The NULL row sets the null status to -1 and leaves a value that reads 0.00.
		assertEquals(-1, price.getNullStatus());
		assertEquals("0.00", price.getValue(p).toPlainString());
		select.close();
		ru.endRunUnit(p);
	}

	@Test
	public void explicitConnectByAliasBesideTheDefault() throws Exception {
		// The alias target accounts is the same database URL, reached through a second connection.
		RunUnit ru = runUnit("vgj.jdbc.database.accounts", URL);
		Program p = new Program("P", "P", ru, false, true);
		DatabaseManager manager = ru.getDatabaseManager(p);
		DbConnection first = manager.getDefaultConnection(p, 3, -1);
		manager.addAlias("ACCT", "accounts");
		// The alias was added as ACCT and is looked up as acct, and the assertions show the lookup
		// succeeds.
		DbConnection second = manager.connect("acct", "javart", "javart", 3, -1, 2, p);
		assertNotSame(first, second);
		assertSame(second, manager.getCurrentConnection());
		// Connecting again to an open alias with null credentials returns the existing connection.
		assertSame(second, manager.connect("acct", null, null, 3, -1, 2, p));
		assertSame(first, manager.getDefaultConnection(p, 3, -1));
		new JavartStatement(p, first, "INSERT INTO javart_account VALUES (1, 'A', 1)", 0).execute();
		new JavartStatement(p, second, "INSERT INTO javart_account VALUES (2, 'B', 2)", 0).execute();
		// Neither insert is visible yet, because both connections still hold open transactions.
		assertEquals("0", query("SELECT count(*) FROM javart_account"));
		// One commit on the run unit commits both connections, which gives the count of 2.
		ru.commit();
		assertEquals("2", query("SELECT count(*) FROM javart_account"));
		ru.endRunUnit(p);
		assertTrue(first.getConnection().isClosed() && second.getConnection().isClosed());
	}

	@Test
	public void defaultConnectionReusesAnExplicitConnectToItsDatabase() throws Exception {
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		DatabaseManager manager = ru.getDatabaseManager(p);
		DbConnection explicit = manager.connect(URL, "javart", "javart", 3, -1, 2, p);
		// The default lookup finds the explicit connection to the same URL and reuses it.
		assertSame(explicit, manager.getDefaultConnection(p, 3, -1));
		ru.endRunUnit(p);
		assertTrue(explicit.getConnection().isClosed());
	}

	@Test
	public void hostSharesItsConnection() throws Exception {
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		Connection host = direct();
		host.setAutoCommit(false);
		// The host's connection joins the run unit under the name host and becomes the current
		// connection used below.
		ru.addConnection(host, "host", 4, p);
		DatabaseManager manager = ru.getDatabaseManager(p);
		assertSame(host, manager.getConnection("host").getConnection());
		assertSame(host, manager.connectionsMap().get("host"));
		new JavartStatement(p, manager.getCurrentConnection(), "INSERT INTO javart_account VALUES (1, 'A', 1)", 0).execute();
		ru.endRunUnit(p);
		// Ending the run unit leaves the host's connection open, yet the count of 1 on another
		// connection shows the insert was committed.
		assertFalse(host.isClosed());
		assertEquals("1", query("SELECT count(*) FROM javart_account"));
		host.close();
	}

	@Test
	public void jndiDataSourceAndContainerManagedCommit() throws Exception {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setURL(URL);
		Context ctx = new InitialContext();
		// A NamingException here only means the subcontext already exists.
		for (String name : new String[] { "java:comp/env", "java:comp/env/jdbc" }) {
			try {
				ctx.createSubcontext(name);
			} catch (NamingException e) {
				// Made by an earlier test.
			}
		}
		ctx.rebind("java:comp/env/jdbc/javart", ds);

		// Under j2ee, the default database is a JNDI name, and ending the run unit commits, which
		// gives the count of 1.
		RunUnit ru = runUnit("vgj.jdbc.manager", "j2ee", "vgj.jdbc.default.database", "jdbc/javart");
		Program p = new Program("P", "P", ru, false, true);
		DbConnection con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		new JavartStatement(p, con, "INSERT INTO javart_account VALUES (1, 'A', 1)", 0).execute();
		ru.endRunUnit(p);
		assertEquals("1", query("SELECT count(*) FROM javart_account"));

		// Under ejb, neither commit nor the end of the run unit makes row 2 visible; the count
		// stays at 1.
		ru = runUnit("vgj.jdbc.manager", "ejb", "vgj.jdbc.default.database", "jdbc/javart");
		p = new Program("P", "P", ru, false, true);
		con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		new JavartStatement(p, con, "INSERT INTO javart_account VALUES (2, 'B', 2)", 0).execute();
		ru.commit();
		assertEquals("1", query("SELECT count(*) FROM javart_account"));
		ru.endRunUnit(p);
		assertEquals("1", query("SELECT count(*) FROM javart_account"));
	}

	@Test
	public void lwiProxyDataSourceGivesTheDefaultConnection() throws Exception {
		System.setProperty("lwi.database.url", URL);
		System.setProperty("lwi.database.user", "javart");
		System.setProperty("lwi.database.password", "javart");
		RunUnit ru = runUnit("vgj.jdbc.manager", "lwi");
		// With the default database removed, the connection has to come from the lwi system
		// properties set above.
		ru.getProperties().getProperties().remove("vgj.jdbc.default.database");
		Program p = new Program("P", "P", ru, false, true);
		DbConnection con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		new JavartStatement(p, con, "INSERT INTO javart_account VALUES (1, 'A', 1)", 0).execute();
		ru.endRunUnit(p);
		assertEquals("1", query("SELECT count(*) FROM javart_account"));
	}

	@Test
	public void namedCursorMovesByFetchButItsDeallocateIsRefused() throws Exception {
		update("INSERT INTO javart_account VALUES (1, 'A', 10), (2, 'B', 20), (3, 'C', 30)");
		RunUnit ru = runUnit();
		Program p = new Program("P", "P", ru, false, true);
		DbConnection con = ru.getDatabaseManager(p).getDefaultConnection(p, 3, -1);
		// The cursor is declared by plain SQL, and JavartCursor below reaches it only by its name,
		// acur.
		new JavartStatement(p, con, "DECLARE acur SCROLL CURSOR WITH HOLD FOR SELECT id FROM javart_account ORDER BY id", 0).execute();
		IntValue id = new IntItem("id", -2, "I;");
		JavartCursor cursor = new JavartCursor(JavartResultSet.SCROLL + JavartResultSet.HOLD, "acur", con, new IntoClause(p) {
			public boolean fetch() throws Exception {
				$resultSet.get(1, id);
				return true;
			}
		});
		// Five slots, but only four fetches succeed, so the last slot keeps its 0.
		int[] seen = new int[5];
		cursor.fetch(p, cursor.next(p));
		seen[0] = id.getValue();
		// Starting at id 1, last gives 3, absolute 2 gives 2, and relative -1 gives 1, which is
		// the expected order 1, 3, 2, 1.
		cursor.fetch(p, cursor.last(p));
		seen[1] = id.getValue();
		cursor.fetch(p, cursor.absolute(p, 2));
		seen[2] = id.getValue();
		cursor.fetch(p, cursor.relative(p, -1));
		seen[3] = id.getValue();
		// previous from the first row finds nothing, fetch returns false and sqlcode is set to
		// 100.
		assertFalse(cursor.fetch(p, cursor.previous(p)));
		assertEquals(100, p.egl__core__SysVar.sqlcode.getValue());
		assertArrayEquals(new int[] { 1, 3, 2, 1, 0 }, seen);
		try {
			// close is expected to throw with SQLSTATE 42601, and the run unit is then ended with
			// that exception.
			cursor.close();
			fail();
		} catch (SQLException e) {
			assertEquals("42601", e.getSQLState());
			ru.endRunUnit(p, e);
		}
	}
}
