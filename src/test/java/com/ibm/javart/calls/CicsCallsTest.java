/*
 * Calls CICS programs the way generated code does, over ECI (type 8), JCICS (type 32) and J2C
 * (type 26), with parameters in a COMMAREA (form 0) or a channel (form 4). A gateway listener and
 * an ECIConnectionFactory bound under a JNDI name are set up once for the class and shared by
 * every test; the listener is closed after the last one. CicsClient is filled with text and an
 * amount, run through startWrapped, and then checked: UPDPGM reverses the CHAR(4) text and adds
 * one to the amount. Other tests count CicsRegion's open units of work around commit and rollback,
 * or check the message ID each failure maps to.
 */
package com.ibm.javart.calls;

import static org.junit.Assert.*;

import com.ibm.connector2.cics.ECIConnectionFactory;
import com.ibm.javart.CharItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.SmallNumericItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.calls.CicsRegionPrograms.CicsClient;
import com.ibm.javart.calls.standin.CicsGatewayListener;
import com.ibm.javart.calls.standin.CicsRegion;
import com.ibm.javart.debug.LogonProvider;
import com.ibm.javart.jcics.JCICSUtil;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.services.CicsJ2cProxy;
import com.ibm.javart.services.CicsProxy;
import com.ibm.javart.services.ServiceReference;

import egl.core.ServiceInvocationException_Ex;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls of CICS programs from a program shaped like generated code, through the stand-in gateway,
 * JCICS and J2C resource adapter, which run the programs of CicsRegionPrograms in the stand-in
 * region: host data (EBCDIC, packed decimal) goes there and comes back changed.
 */
public class CicsCallsTest {

	/**
	 * The JNDI name J2C options use as their location.
	 */
	private static final String FACTORY = "java:comp/env/eis/CICSA";

	private static CicsGatewayListener gateway;

	@BeforeClass
	public static void startRegion() throws Exception {
		// Registers the region's programs before the gateway is opened.
		CicsRegionPrograms.define();
		// Tests read the port back with getPort instead of using a fixed one.
		gateway = new CicsGatewayListener(0, "CICSA");
		Context ctx = new InitialContext();
		// The parent contexts must exist before the rebind; a NamingException means one already
		// does.
		for (String name : new String[] { "java:comp/env", "java:comp/env/eis" }) {
			try {
				ctx.createSubcontext(name);
			} catch (NamingException e) {
				// Made by an earlier test.
			}
		}
		// rebind replaces a factory bound by an earlier run in the same JVM.
		ctx.rebind(FACTORY, new ECIConnectionFactory());
	}

	@AfterClass
	public static void stopRegion() throws Exception {
		gateway.close();
	}

	/** Options of a call by ECI (type 8) to server CICSA through the gateway at the port. */
	private static CallOptions eci(int parmForm, int luwControl, String server, int port) {
		// Cp037 is an EBCDIC code page; the gateway host and port come next, and the server name
		// goes in the location field.
		return new CallOptions("", 0, parmForm, "", "Cp037", "", "", "localhost", String.valueOf(port), "", server,
			luwControl, 0, "", "", "", "", 8);
	}

	/**
	 * No gateway host or port: JCICS runs inside the task, and J2C finds its factory through the
	 * location.
	 */
	private static CallOptions options(int remoteComType, int parmForm, int luwControl, String location) {
		return new CallOptions("", 0, parmForm, "", "Cp037", "", "", "", "", "", location, luwControl, 0, "", "", "",
			"", remoteComType);
	}

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Returns the exception so callers can inspect its message; passing the message to
	 * assertEquals shows it if the ID differs.
	 */
	private static JavartException assertCallError(String id, Action action) throws Exception {
		try {
			action.run();
		} catch (JavartException e) {
			assertEquals(e.getMessage(), id, e.getMessageID());
			return e;
		}
		// Reached only when the action returned normally.
		fail(id + " expected");
		return null;
	}

	/** Runs the client on ABCD and 41 with the options; a failure comes back as it is. */
	private static CicsClient run(RunUnit ru, String target, CallOptions options) throws Exception {
		return run(ru, target, options, 41);
	}

	/**
	 * The amount is a parameter so that ANSWER can be given other numbers.
	 */
	private static CicsClient run(RunUnit ru, String target, CallOptions options, int amount) throws Exception {
		CicsClient client = new CicsClient(ru);
		client.text.setValue("ABCD");
		client.amount.setValue(amount);
		client.target = target;
		client.options = options;
		// Runs the client in the run unit; afterwards text and amount hold what the callee sent
		// back.
		ru.startWrapped(client);
		return client;
	}

	private static void assertUpdated(CicsClient client) throws JavartException {
		assertEquals("DCBA", client.text.getValueAsString());
		assertEquals(42, client.amount.getValue(client));
	}

	private static RunUnit runUnit() {
		return new RunUnit(new JavartProperties());
	}

	@Test
	public void eciWithACommareaAndWithAChannelInAClientUnitOfWork() throws Exception {
		RunUnit ru = runUnit();
		assertUpdated(run(ru, "UPDPGM", eci(0, 1, "CICSA", gateway.getPort())));
		// The first call, with LUW control 1, has ended its unit of work; the next one, with
		// control 0, leaves one open until commit.
		int open = CicsRegion.openUnitsOfWork();
		assertUpdated(run(ru, "UPDPGM", eci(4, 0, "CICSA", gateway.getPort())));
		assertEquals(open + 1, CicsRegion.openUnitsOfWork());
		ru.commit();
		assertEquals(open, CicsRegion.openUnitsOfWork());
	}

	@Test
	public void dliProxyCallInAClientUnitOfWork() throws Exception {
		RunUnit ru = runUnit();
		Program caller = new Program("Caller", "Caller", ru, false, true);
		int open = CicsRegion.openUnitsOfWork();
		// The DL/I caller sends raw bytes and returns the raw reply, which the region program has
		// reversed.
		byte[] reply = new CicsDliEciCaller().call(new byte[] { 1, 2, 3 }, eci(0, 0, "CICSA", gateway.getPort()), caller);
		assertArrayEquals(new byte[] { 3, 2, 1 }, reply);
		assertEquals(open + 1, CicsRegion.openUnitsOfWork());
		ru.rollback();
		assertEquals(open, CicsRegion.openUnitsOfWork());
		// LUW control 1 in the options still gives a client unit of work.
		new CicsDliEciCaller().call(new byte[] { 1 }, eci(0, 1, "CICSA", gateway.getPort()), caller);
		assertEquals(open + 1, CicsRegion.openUnitsOfWork());
		ru.rollback();
		assertEquals(open, CicsRegion.openUnitsOfWork());
	}

	@Test
	public void eciSecurityErrorMakesTheLogonProviderAskAgain() throws Exception {
		List<String> asked = new ArrayList<String>();
		LogonProvider provider = new LogonProvider() {
			public String[] getDatabaseLogon(Program program, String dataSource, String id, boolean retry) {
				// Only the remote logon is used in this test.
				return null;
			}

			public String[] getRemoteLogon(Program program, String server, String id) {
				asked.add(server + "/" + id);
				// Returns the password the region accepts, in place of the wrong one in the
				// options.
				return new String[] { "CICSUSER", "secret", "true" };
			}
		};
		RunUnit ru = runUnit();
		ru.setLogonProvider(provider);
		CallOptions options = eci(0, 1, "CICSA", gateway.getPort());
		options.setUserId("CICSUSER");
		options.setPassword("wrong");
		// The user check in the region makes the first call fail with a security error, so the
		// provider is asked once and the call is retried.
		System.setProperty(CicsRegion.USERS_PROPERTY, "CICSUSER:secret");
		try {
			assertUpdated(run(ru, "UPDPGM", options));
		} finally {
			// Cleared so that later tests run without the user check.
			System.clearProperty(CicsRegion.USERS_PROPERTY);
		}
		// Asked exactly once, with server and user ID.
		assertEquals("[CICSA/CICSUSER]", asked.toString());
		String[] saved = provider.getSavedRemoteLogonInfo(null, "CICSA");
		assertEquals("CICSUSER", saved[0]);
		// The saved password has a crypto: prefix and decrypts back to the plain text.
		assertTrue(saved[1].startsWith("crypto:"));
		assertEquals("secret", CallerUtil.decrypt(saved[1]));
	}

	/** Runs the action as a task of the stand-in region, as code inside a CICS region runs. */
	private static void inCics(Action action) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<Void>();
		// The action runs on a thread that JCICSUtil starts; the future carries its result or
		// failure back to this thread.
		JCICSUtil.startCICSThread(() -> {
			try {
				action.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		try {
			// Waits at most 30 seconds, and the action's own exception is rethrown so assertions
			// inside it reach JUnit.
			done.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw (Exception)e.getCause();
		}
	}

	@Test
	public void jcicsLinkWithACommareaAndWithAChannel() throws Exception {
		inCics(() -> {
			RunUnit ru = runUnit();
			// LUW control 1 with a COMMAREA, then control 0 with a channel, both inside the task.
			assertUpdated(run(ru, "UPDPGM", options(32, 0, 1, "")));
			assertUpdated(run(ru, "UPDPGM", options(32, 4, 0, "")));
		});
	}

	@Test
	public void j2cWithACommareaInAClientUnitOfWorkAndWithAChannel() throws Exception {
		RunUnit ru = runUnit();
		int open = CicsRegion.openUnitsOfWork();
		assertUpdated(run(ru, "UPDPGM", options(26, 0, 0, FACTORY)));
		// LUW control 0 over J2C leaves one unit of work open until the commit.
		assertEquals(open + 1, CicsRegion.openUnitsOfWork());
		ru.commit();
		assertEquals(open, CicsRegion.openUnitsOfWork());
		assertUpdated(run(ru, "UPDPGM", options(26, 4, 1, FACTORY)));
	}

	@Test
	public void cicsServiceFunctionThroughTheGatewayAndThroughJ2c() throws Exception {
		Program program = new Program("Client", "Client", runUnit(), false, true);
		CallOptions eci = new CallOptions("SVCPGM", 0, 0, "", "Cp037", "", "", "localhost",
			String.valueOf(gateway.getPort()), "", "CICSA", 1, 0, "", "", "", "", 8);
		CallOptions j2c = new CallOptions("SVCPGM", 0, 0, "", "Cp037", "", "", "", "", "", FACTORY, 0, 0, "", "", "",
			"", 26);
		for (ServiceReference proxy : new ServiceReference[] { new CicsProxy(program, "Accounts", eci),
				new CicsJ2cProxy(program, "Accounts", j2c) }) {
			CharItem text = new CharItem("text", -2, 4, false, "C4;");
			text.setValue("ABCD");
			SmallNumericItem amount = new SmallNumericItem("amount", -2, 7, (byte)8, "d7;");
			amount.setValue(41);
			IntItem result = new IntItem("result", -2, "I;");
			// The text and amount are IN parameters yet come back changed; the RETURN parameter
			// object itself is what ezeInvoke returns.
			Object returned = proxy.ezeInvoke("update", "update", new MethodParameter[] {
				new MethodParameter(text, MethodParameter.IN), new MethodParameter(amount, MethodParameter.IN),
				new MethodParameter(result, MethodParameter.RETURN) });
			assertEquals("DCBA", text.getValueAsString());
			assertEquals(42, amount.getValue(program));
			assertSame(result, returned);
			assertEquals(42, result.getValue());
		}
		try {
			// A function the program does not support ends in ServiceInvocationException_Ex whose
			// detail is EGL0064E, the same ID an abend gives over ECI below.
			new CicsProxy(program, "Accounts", eci).ezeInvoke("remove", "remove", new MethodParameter[0]);
			fail();
		} catch (ServiceInvocationException_Ex e) {
			assertEquals("EGL1628E", e.getMessageID());
			assertEquals("EGL0064E", e.getDetail1());
		}
	}

	@Test
	public void eciReturnCodesAndGatewayFailuresAreMapped() throws Exception {
		RunUnit ru = runUnit();
		int port = gateway.getPort();
		// Each number is passed as ANSWER's amount and must map to the ID at the same index.
		int[] answers = { -3, -4, -6, -28, -99 };
		String[] ids = { "EGL0061E", "EGL0062E", "EGL0063E", "EGL0067E", "EGL0068E" };
		for (int i = 0; i < answers.length; i++) {
			int answer = answers[i];
			assertCallError(ids[i], () -> run(ru, "ANSWER", eci(0, 1, "CICSA", port), answer));
		}
		// The abend message includes the client's text.
		assertTrue(assertCallError("EGL0064E", () -> run(ru, "ABENDPGM", eci(0, 1, "CICSA", port)))
			.getMessage().contains("ABCD"));
		// CICSB is not the server name the gateway was started with.
		assertCallError("EGL0065E", () -> run(ru, "UPDPGM", eci(0, 1, "CICSB", port)));
		System.setProperty(CicsRegion.USERS_PROPERTY, "CICSUSER:secret");
		try {
			// The user check is on and the options carry no user ID or password, so the call fails
			// as a security error.
			assertCallError("EGL0066E", () -> run(ru, "UPDPGM", eci(0, 1, "CICSA", port)));
		} finally {
			System.clearProperty(CicsRegion.USERS_PROPERTY);
		}

		// A gateway that goes away while a client unit of work is open: its commit or rollback fails.
		for (String id : new String[] { "EGL0069E", "EGL0070E" }) {
			CicsGatewayListener lost = new CicsGatewayListener(0, "CICSA");
			run(ru, "UPDPGM", eci(0, 0, "CICSA", lost.getPort()));
			lost.close();
			assertCallError(id, id.equals("EGL0069E") ? ru::commit : ru::rollback);
		}
		// A port that takes the connection and hangs up: the request cannot be sent.
		try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Accepts one connection and closes it at once, so sending the request fails.
			Thread hangUp = new Thread(() -> {
				try (Socket socket = mute.accept()) {
					// Closed at once.
				} catch (java.io.IOException e) {
					// The test ends.
				}
			});
			hangUp.start();
			assertCallError("EGL0071E", () -> run(ru, "UPDPGM", eci(0, 1, "CICSA", mute.getLocalPort())));
		}
	}

	@Test
	public void jcicsConditionsAbendAndErrorContainer() throws Exception {
		// Outside a CICS task, a JCICS call fails with EGL0150E.
		assertCallError("EGL0150E", () -> run(runUnit(), "UPDPGM", options(32, 0, 1, "")));
		inCics(() -> {
			RunUnit ru = runUnit();
			assertCallError("EGL0150E", () -> run(ru, "NOPGM", options(32, 0, 1, "")));
			assertTrue(assertCallError("EGL0079E", () -> run(ru, "ABENDPGM", options(32, 0, 1, "")))
				.getMessage().contains("ABCD"));
			// ERRPGM with a channel: the message carries the program name and the error details it
			// returned.
			String message = assertCallError("EGL0080E", () -> run(ru, "ERRPGM", options(32, 4, 1, ""))).getMessage();
			assertTrue(message, message.contains("ERRPGM") && message.contains("1234")
				&& message.contains("12/31/25") && message.contains("09:30:15"));
		});
	}

	@Test
	public void specialTypeGoesToTheCatcherAndAMissingContainerIsReported() throws Exception {
		RunUnit ru = runUnit();
		Program caller = new Program("Caller", "Caller", ru, false, true);
		StringItem note = new StringItem("note", -2, "S;");
		note.setValue("Hi");
		SmallNumericItem amount = new SmallNumericItem("amount", -2, 7, (byte)8, "d7;");
		amount.setValue(41);
		// A STRING parameter goes through the channel caller and comes back as "Hi!".
		ru.getCallers().cicseciChannel(caller).call("UPDPGM", new JavartSerializable[] { note, amount },
			eci(4, 1, "CICSA", gateway.getPort()), caller);
		assertEquals("Hi!", note.getValue());
		assertEquals(42, amount.getValue(caller));

		// DROPPGM over J2C with a channel: the message names the container EGL-PARM-2.
		String message = assertCallError("EGL0150E", () -> run(ru, "DROPPGM", options(26, 4, 1, FACTORY))).getMessage();
		assertTrue(message, message.contains("EGL-PARM-2"));
	}
}
