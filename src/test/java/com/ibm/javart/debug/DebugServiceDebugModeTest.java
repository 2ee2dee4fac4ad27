/*
 * Runs the debug service servlet in embedded Tomcat with the runtime in debug mode, so requests
 * reach the service class named by GREETER. Class setup starts a debug engine on a free port and
 * publishes that port in com.ibm.javart.debug.port before Tomcat starts; teardown stops both and
 * clears the property. The tests frame requests and read answers with DebugTest's helpers and turn
 * the returned buffers back into items with CallerUtil. They cover a successful call, a function
 * ending in an Error, and error answers as a serialized exception or as JSON.
 */
package com.ibm.javart.debug;

import static com.ibm.javart.debug.DebugTest.*;
import static org.junit.Assert.*;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.CharItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.calls.CallerUtil;
import com.ibm.javart.debug.standin.DebugEngine;
import com.ibm.javart.resources.Program;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debug service servlet in debug mode (com.ibm.javart.debug=true for the tests named
 * *DebugModeTest): it hands the service to the stand-in interpreter, which the debugger class
 * loader finds after asking the stand-in debug engine, and the service's generated class runs.
 */
public class DebugServiceDebugModeTest {

	private static DebugEngine engine;
	private static Tomcat tomcat;
	/**
	 * The service name is the implementation class's name with _Impl removed.
	 */
	private static final String GREETER = Greeter_Impl.class.getName().replace("_Impl", "");

	@BeforeClass
	public static void start() throws Exception {
		engine = new DebugEngine(0, "");
		// Set before the servlet starts, so that the runtime can reach the engine.
		System.setProperty("com.ibm.javart.debug.port", String.valueOf(engine.getPort()));
		tomcat = startServlet();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		engine.close();
		System.clearProperty("com.ibm.javart.debug.port");
	}

	@Test
	public void servletRunsAServiceFunctionUnderTheDebugger() throws Exception {
		// greet takes the name and the count, and the answer holds the changed parameters as byte
		// buffers.
		byte[][] result = (byte[][])answer(post(url(tomcat), request(GREETER, "greet", false,
			toBytes(greetParms("Hello", 41)))));
		JavartSerializable[] parms = greetParms("", 0);
		ByteStorage[] buffers = { new ByteStorage(0), new ByteStorage(0) };
		// Applies the default conversion attributes to each empty buffer before the answer is read
		// back into fresh items.
		cas().apply(buffers[0]);
		cas().apply(buffers[1]);
		CallerUtil.bytesToArgs(result, parms, buffers, Program._dummyProgram());
		// Hello reversed, and 41 plus one.
		assertEquals("olleH", ((CharItem)parms[0]).getValueAsString());
		assertEquals(42, ((IntItem)parms[1]).getValue());
	}

	/** A function that ends in an Error, not an exception, fails the request instead of holding it. */
	@Test(timeout = 30000)
	public void servletFailsWhenTheFunctionThrowsAnError() throws Exception {
		IntItem count = new IntItem("count", -2, "I;");
		// A depth of Integer.MAX_VALUE makes the function end in an Error; the test's timeout
		// fails it if the request hangs instead of answering.
		count.setValue(Integer.MAX_VALUE);
		assertEquals(500, post(url(tomcat), request(GREETER, "depth", false,
			toBytes(new JavartSerializable[] { count }))).getResponseCode());
	}

	@Test
	public void servletAnswersErrorsAsExceptionOrJson() throws Exception {
		byte[][] negative = toBytes(greetParms("Hello", -1));
		// Without JSON the servlet answers with the serialized JavartException.
		JavartException failed = (JavartException)answer(post(url(tomcat), request(GREETER, "greet", false, negative)));
		assertEquals("TST0001E", failed.getMessageID());
		// With JSON the answer is a single UTF-8 buffer carrying the same code and message.
		byte[][] json = (byte[][])answer(post(url(tomcat), request(GREETER, "greet", true, negative)));
		assertEquals(1, json.length);
		String error = new String(json[0], StandardCharsets.UTF_8);
		assertTrue(error, error.contains("\"code\" : \"TST0001E\"") && error.contains("The count is negative."));
		// An unknown service class gives EGL1603E.
		JavartException missing = (JavartException)answer(post(url(tomcat), request("a.b.Missing", "f", false,
			new byte[0][])));
		assertEquals("EGL1603E", missing.getMessageID());
		// Passing only the first of greet's two parameters gives EGL1541E.
		JavartException count = (JavartException)answer(post(url(tomcat), request(GREETER, "greet", false,
			new byte[][] { negative[0] })));
		assertEquals("EGL1541E", count.getMessageID());
	}
}
