/*
 * Runs example.ExampleProgram through each remote caller against a TcpipListener that is started
 * on a free port before every test and closed after it. callExample passes a CHAR(3) ABC and an
 * INT, and gets the text reversed and the count plus one. The options helper fills only the
 * location, server ID and provider URL, plus the program name example, so each caller is given the
 * port in the field it reads. remoteErrors checks the IDs for a program failure and for a listener
 * that is gone.
 */
package com.ibm.javart.calls;

import static org.junit.Assert.*;

import com.ibm.javart.CharItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.calls.standin.TcpipListener;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TcpipCallerTest {

	private TcpipListener listener;
	private Program caller;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back with getPort.
		listener = new TcpipListener(0);
		caller = new Program("Caller", "Caller", new RunUnit(new JavartProperties()), true, true);
	}

	@After
	public void tearDown() throws Exception {
		listener.close();
	}

	/** Calls example.ExampleProgram, which reverses the CHAR(3) and adds one to the INT. */
	private JavartSerializable[] callExample(Caller with, CallOptions options, int count) throws Exception {
		CharItem name = new CharItem("name", -2, 3, false, "C3;");
		name.setValue("ABC");
		IntItem number = new IntItem("count", -2, "I;");
		number.setValue(count);
		with.call("ExampleProgram", new JavartSerializable[] { name, number }, options, caller);
		return new JavartSerializable[] { name, number };
	}

	/**
	 * Every other option is fixed; the tests put the listener's port in the server ID or the
	 * provider URL.
	 */
	private static CallOptions options(String location, String serverID, String providerURL) {
		return new CallOptions("", 0, 0, "example", "", "", "", "", "", "", location, 0, 0, serverID, providerURL,
			"", "", 19);
	}

	@Test
	public void eachRemoteCallerReachesTheListener() throws Exception {
		String port = String.valueOf(listener.getPort());
		Caller[] callers = { new TcpipCaller(), new JavaTcpipCaller(), new ImsTcpCaller(), new ImsJ2cCaller(),
			new Java400Caller(), new Java400J2cCaller(), new DebugCaller() };
		for (Caller with : callers) {
			JavartSerializable[] args = callExample(with, options("localhost", port, ""), 41);
			assertEquals("CBA", ((CharItem)args[0]).getValueAsString());
			assertEquals(42, ((IntItem)args[1]).getValue());
		}
		// The EJB caller finds the listener through a provider URL with the same port.
		assertEquals(42, ((IntItem)callExample(new EjbCaller(), options("", "", "iiop://localhost:" + port), 41)[1]).getValue());
		// DistinctCaller takes the port from a run unit property instead of from the options.
		caller._runUnit().getProperties().put(TcpipCaller.PORT_PROPERTY, port);
		assertEquals(42, ((IntItem)callExample(new DistinctCaller(), options("", "", ""), 41)[1]).getValue());
	}

	@Test
	public void remoteErrors() throws Exception {
		String port = String.valueOf(listener.getPort());
		try {
			// A negative count makes the remote program fail, which comes back as EGL0082E with
			// the program's message.
			callExample(new JavaTcpipCaller(), options("localhost", port, ""), -1);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0082E", e.getMessageID());
			assertTrue(e.getMessage().contains("count is negative"));
		}
		// With the listener closed nothing accepts on the port, and the call gives EGL0081E.
		listener.close();
		try {
			callExample(new JavaTcpipCaller(), options("localhost", port, ""), 1);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0081E", e.getMessageID());
		}
	}
}
