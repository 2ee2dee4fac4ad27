/*
 * Makes calls through a RunUnit's Callers. A runtime-bound caller looks each name up in a linkage
 * properties file written to a temp file and named by a run-unit property; a local call names the
 * class directly. One linkage entry sends a name to Callee in this JVM (type 23) and another to a
 * TcpipListener on a local port (type 19). The remaining calls check the error IDs for a name with
 * no entry, an unsupported type and a table that has no property. Callee adds one to its INT,
 * which is how each call is seen to have run.
 */
package com.ibm.javart.calls;

import static com.ibm.javart.calls.CallTestPrograms.*;
import static org.junit.Assert.*;

import com.ibm.javart.CharItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.calls.standin.TcpipListener;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** Calls made through the run unit's Callers, as generated call statements make them. */
public class CallersTest {

	/**
	 * Only the linkage table LT and a key are set; as the ToRemote call shows, a non-null key is
	 * looked up in place of the called name.
	 */
	private static CallOptions bound(String linkageKey) {
		return new CallOptions("", 0, 0, "", "", "", "", "", "", "", "", 0, 0, "", "", "LT", linkageKey, 0);
	}

	@Test
	public void linkageTableRoutesToTheSameJvmAndToTheListener() throws Exception {
		try (TcpipListener listener = new TcpipListener(0)) {
			File table = File.createTempFile("linkage", ".properties");
			table.deleteOnExit();
			try (FileWriter out = new FileWriter(table)) {
				out.write("ToLocal.remoteComType=23\nToLocal.package=com.ibm.javart.calls\n"
					+ "ToLocal.alias=CallTestPrograms$Callee\n"
					+ "ToRemote.remoteComType=19\nToRemote.package=example\nToRemote.alias=ExampleProgram\n"
					+ "ToRemote.location=localhost\nToRemote.serverID=" + listener.getPort() + "\n"
					+ "Unsupported.remoteComType=0\n");
			}
			RunUnit ru = new RunUnit(new JavartProperties());
			// This property points linkage table LT at the temp file.
			ru.getProperties().put("cso.linkageOptions.LT", table.getPath());
			Program caller = new Program("Caller", "Caller", ru, true, true);
			Caller runtimeBind = ru.getCallers().runtimeBind(caller);

			IntItem count = number(41);
			// EXIT makes Callee throw EglExit, which ends the call without an error, and the INT
			// comes back as 42.
			runtimeBind.call("ToLocal", new JavartSerializable[] { chars("EXIT"), count }, bound(null), caller);
			assertEquals(42, count.getValue());

			CharItem name = new CharItem("name", -2, 3, false, "C3;");
			name.setValue("ABC");
			count = number(41);
			// The program behind the listener sent the CHAR(3) back reversed and the INT plus one,
			// through the conversion of a remote call.
			runtimeBind.call("Anything", new JavartSerializable[] { name, count }, bound("ToRemote"), caller);
			assertEquals("CBA", name.getValueAsString());
			assertEquals(42, count.getValue());

			JavartSerializable[] none = new JavartSerializable[0];
			// Nobody has no entry, Unsupported has type 0, and NoTable has no cso.linkageOptions
			// property; each ends in its own message ID.
			assertCallError("EGL0086E", () -> runtimeBind.call("Nobody", none, bound(null), caller));
			assertCallError("EGL0084E", () -> runtimeBind.call("Unsupported", none, bound(null), caller));
			CallOptions noTable = new CallOptions("", 0, 0, "", "", "", "", "", "", "", "", 0, 0, "", "", "NoTable", "", 0);
			assertCallError("EGL0085E", () -> new PowerServerImpl().call("ToLocal", none, noTable, caller));
		}
	}

	@Test
	public void localCallWithoutLinkage() throws Exception {
		RunUnit ru = new RunUnit(new JavartProperties());
		Program caller = new Program("Caller", "Caller", ru, true, true);
		IntItem count = number(1);
		// Callee can take its parameters locally, so the very objects passed here are what it
		// updates.
		ru.getCallers().localCall("com.ibm.javart.calls.CallTestPrograms$Callee",
			new JavartSerializable[] { chars("EXIT"), count }, "JAVA", null, caller);
		assertEquals(2, count.getValue());
		// The same object, not a copy, reached Callee.
		assertSame(count, Callee.lastCount);
	}

	interface Action {
		void run() throws Exception;
	}

	private static void assertCallError(String id, Action action) throws Exception {
		try {
			action.run();
			fail(id);
		} catch (JavartException e) {
			assertEquals(id, e.getMessageID());
		}
	}
}
