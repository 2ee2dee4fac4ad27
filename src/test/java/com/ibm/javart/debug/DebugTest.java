/*
 * Tests the runtime's debugger support against a debug engine run in this JVM: the debug service
 * servlet outside debug mode, EGLDebuggerClassLoader, the called-program and service-reference
 * panels, records read and written as maps, the server socket tester, and service records made
 * from WSDL types. Class setup compiles two classes into a temporary work folder, moves p.Hello
 * into a jar, leaves q.Bye in a plugin bin folder, then starts the engine with a panel string and
 * four locations and publishes its port in com.ibm.javart.debug.port. Teardown closes the engine,
 * clears the property and deletes the folder. The static helpers start a server, frame and post
 * requests and read answers, and DebugServiceDebugModeTest reuses them.
 */
package com.ibm.javart.debug;

import static org.junit.Assert.*;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.ByteStorage;
import com.ibm.javart.CharItem;
import com.ibm.javart.DateItem;
import com.ibm.javart.DebugUtilities;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.OverlayArray;
import com.ibm.javart.OverlayCharItem;
import com.ibm.javart.OverlayIntItem;
import com.ibm.javart.arrays.IntArray;
import com.ibm.javart.calls.CallerUtil;
import com.ibm.javart.calls.ConversionAttributeSet;
import com.ibm.javart.debug.standin.DebugEngine;
import com.ibm.javart.resources.Program;
import com.ibm.javart.services.Wsdl2EglTypeFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.tools.ToolProvider;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The runtime's side of the debugger against the stand-in debug engine: the debug service servlet
 * in embedded Tomcat outside debug mode (DebugServiceDebugModeTest runs it in debug mode), the
 * debugger class loader, the panels and records as maps.
 */
public class DebugTest {

	/**
	 * Raised to SEVERE each time a server starts, so Tomcat's start-up messages stay out of the
	 * test output.
	 */
	private static final Logger TOMCAT_LOG = Logger.getLogger("org.apache");
	/**
	 * Entries are split by | and each holds a kind, a key and a mapping; the panel test shows the
	 * source entries not bypassing source, the java entry bypassing it and mapping to
	 * other.Mapped, and * alone catching any other name.
	 */
	private static final String PANEL = "source,pkg.Exact, |java,Pa*,other.Mapped|source,*, ";
	/**
	 * Holds the sources, the compiled classes and the jar, and is deleted in stop.
	 */
	private static File work;
	private static DebugEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		// p.Hello goes into a jar, q.Bye into the bin folder of a plugin whose jar does not open.
		work = Files.createTempDirectory("debug").toFile();
		File src = new File(work, "src");
		new File(src, "p").mkdirs();
		new File(src, "q").mkdirs();
		Files.writeString(new File(src, "p/Hello.java").toPath(),
			"package p; public class Hello { public String toString() { return \"hello\"; } }");
		Files.writeString(new File(src, "q/Bye.java").toPath(), "package q; public class Bye { }");
		File bin = new File(work, "plugin/bin");
		// One javac run compiles both sources into plugin/bin; 0 means it succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", bin.getPath(),
			new File(src, "p/Hello.java").getPath(), new File(src, "q/Bye.java").getPath()));
		// Hello's class goes into hello.jar and is then deleted from bin, so the loader can find
		// it only in the jar.
		File jar = new File(work, "hello.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
			out.putNextEntry(new JarEntry("p/Hello.class"));
			out.write(Files.readAllBytes(new File(bin, "p/Hello.class").toPath()));
		}
		new File(bin, "p/Hello.class").delete();
		// Location 3 pairs with the suffix runtime/src.jar of the engine's list.
		engine = new DebugEngine(0, PANEL, jar.getPath(), work + "/none.jar", work + "/none",
			work + "/plugin/runtime/src.jar");
		// EGLDebuggerClassLoader gets the engine's port from this property, as the loader test
		// shows by clearing it.
		System.setProperty("com.ibm.javart.debug.port", String.valueOf(engine.getPort()));
	}

	@AfterClass
	public static void stop() throws Exception {
		engine.close();
		System.clearProperty("com.ibm.javart.debug.port");
		// Reverse order visits files before the folders holding them, so each folder is empty when
		// it is deleted.
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(work.toPath())) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** Embedded Tomcat on 127.0.0.1 with DebugServiceServlet at /debug. */
	static Tomcat startServlet() throws Exception {
		TOMCAT_LOG.setLevel(Level.SEVERE);
		Tomcat tomcat = new Tomcat();
		// A fresh base directory for each server, so servers started by different tests share no
		// work files.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		// Port 0 binds a free port, which url reads back from the connector.
		tomcat.setPort(0);
		// Binds the loopback address only.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("", null);
		Tomcat.addServlet(context, "debug", new DebugServiceServlet());
		context.addServletMappingDecoded("/debug", "debug");
		tomcat.start();
		return tomcat;
	}

	static String url(Tomcat tomcat) {
		return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/debug";
	}

	/** The request framing: service type, name, function, breakpoints, SOAP, JSON, the parameters. */
	static byte[] request(String service, String function, boolean json, byte[][] parms) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// writeUTF puts a 2-byte length before each string, so EGL goes out as 00 03 then three
		// bytes; a single 5-byte parameter ends the body with 00 00 00 01, 00 00 00 05 and the
		// five bytes.
		out.writeUTF("EGL");
		out.writeUTF(service);
		out.writeUTF(function);
		out.writeInt(0);
		out.writeBoolean(false);
		out.writeBoolean(json);
		out.writeInt(parms.length);
		for (byte[] parm : parms) {
			out.writeInt(parm.length);
			out.write(parm);
		}
		return bytes.toByteArray();
	}

	static HttpURLConnection post(String url, byte[] body) throws IOException {
		// The body is written and its stream closed here; the response is read when the caller
		// first asks for its code or stream.
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return conn;
	}

	/** Greeter's parameters, a CHAR(5) and an INT, in the runtime's byte form; or read back. */
	static JavartSerializable[] greetParms(String name, int count) {
		// The name is a CHAR(5), padded to five characters, so Hello reversed fills it exactly.
		CharItem n = new CharItem("name", -2, 5, false, "C5;");
		n.setValue(name);
		IntItem c = new IntItem("count", -2, "I;");
		c.setValue(count);
		return new JavartSerializable[] { n, c };
	}

	static byte[][] toBytes(JavartSerializable[] parms) throws Exception {
		byte[][] out = new byte[parms.length][];
		// Each parameter is converted into its own entry of out with a dummy program's default
		// conversion attributes.
		CallerUtil.argsToBytes(parms, new ByteStorage[parms.length], cas(), out);
		return out;
	}

	static ConversionAttributeSet cas() throws Exception {
		// The same attributes serve to build requests and to read answers back, so both sides
		// agree on the byte form.
		return CallerUtil.getConversionAttrs(Program._dummyProgram(), null);
	}

	/** Reads the answer: byte 0 and the parameters, else byte 1 and the exception (returned). */
	static Object answer(HttpURLConnection conn) throws Exception {
		// Any status other than 200 fails here before the body is read.
		assertEquals(200, conn.getResponseCode());
		try (DataInputStream in = new DataInputStream(conn.getInputStream())) {
			// A first byte of 1 means a serialized object follows; any other value means parameter
			// buffers follow.
			if (in.readByte() == 1) {
				return new ObjectInputStream(in).readObject();
			}
			// Buffers are framed as in request: a count, then each length and its bytes.
			byte[][] parms = new byte[in.readInt()][];
			for (int i = 0; i < parms.length; i++) {
				parms[i] = new byte[in.readInt()];
				in.readFully(parms[i]);
			}
			return parms;
		}
	}

	@Test
	public void servletRefusesOutsideDebugMode() throws Exception {
		Tomcat tomcat = startServlet();
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard error is captured so the servlet's refusal message can be checked; finally
		// restores it and shuts the server down.
		System.setErr(new PrintStream(captured, true));
		try {
			// Outside debug mode the servlet answers with this status code.
			assertEquals(6000, post(url(tomcat), request("a.Greeter", "greet", false, new byte[0][])).getResponseCode());
		} finally {
			System.setErr(err);
			tomcat.stop();
			tomcat.destroy();
		}
		assertTrue(captured.toString(), captured.toString()
			.contains("DebugServiceServlet cannot serve requests because the runtime is not in debug mode."));
	}

	/** The engine's locations: a jar, two that do not exist, and a jar that falls back to its plugin's bin. */
	@Test
	public void classLoaderLoadsFromTheLocationsTheEngineNames() throws Exception {
		// Without the property the loader cannot reach the engine, and its IOException names the
		// property; finally puts it back for the rest of the class.
		System.clearProperty("com.ibm.javart.debug.port");
		try {
			new EGLDebuggerClassLoader(getClass().getClassLoader());
			fail("no engine port");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("com.ibm.javart.debug.port"));
		} finally {
			System.setProperty("com.ibm.javart.debug.port", String.valueOf(engine.getPort()));
		}
		EGLDebuggerClassLoader loader = new EGLDebuggerClassLoader(getClass().getClassLoader());
		Class<?> hello = loader.loadClass("p.Hello");
		// The loader defines the class itself instead of leaving it to its parent.
		assertSame(loader, hello.getClassLoader());
		assertEquals("hello", hello.getConstructor().newInstance().toString());
		// q.Bye has no jar copy, so it can only come from the plugin's bin folder.
		assertSame(loader, loader.loadClass("q.Bye").getClassLoader());
		URL inJar = loader.getResource("p/Hello.class");
		URL inFolder = loader.getResource("q/Bye.class");
		// A resource in the jar gets a jar URL, one in the folder a file URL.
		assertEquals("jar", inJar.getProtocol());
		assertEquals("file", inFolder.getProtocol());
		for (URL url : new URL[] { inJar, inFolder }) {
			try (InputStream in = url.openStream()) {
				// Both URLs open to real class files, which begin with the magic number
				// 0xCAFEBABE.
				assertEquals(0xCAFEBABE, new DataInputStream(in).readInt());
			}
		}
		assertTrue(loader.getResources("q/Bye.class").hasMoreElements());
		try {
			loader.loadClass("p.Missing");
			fail("not in any location");
		} catch (ClassNotFoundException e) {
			// The exception's message is exactly the class name.
			assertEquals("p.Missing", e.getMessage());
		}
	}

	@Test
	public void calledProgramPanelFromTheEngine() throws Exception {
		// Asks the engine for the called-program panel over its socket, then reports the session
		// as terminated before closing.
		Socket socket = DebugUtilities.getSocketsToEngine()[0];
		BasicEventStream events = new BasicEventStream(socket.getOutputStream(), socket.getInputStream());
		CalledProgramPanel panel = events.sendGetCalledProgramPanel();
		events.sendTerminated(null);
		socket.close();
		// Lookup ignores case: PKG.exact finds the pkg.Exact entry.
		PartPanelEntry exact = panel.findEntry("PKG.exact");
		assertEquals("pkg.Exact", exact.getKey());
		assertFalse(exact.bypassSource());
		assertNull(exact.getPartMapping());
		// other.PartX matches no exact key, and its unqualified name PartX matches the Pa* prefix.
		PartPanelEntry prefix = panel.findEntry("other.PartX");
		assertEquals("Pa*", prefix.getKey());
		assertTrue(prefix.bypassSource());
		assertEquals("other.Mapped", prefix.getPartMapping());
		// A name that no other entry matches falls to the * entry.
		assertEquals("*", panel.findEntry("pkg.Other").getKey());
	}

	@Test
	public void panelKeysMatchWholeUnqualifiedOrByPrefixIgnoringCase() {
		// Kinds may be written in any case, and a key may be unqualified, like Two.
		ServiceReferencePanel panel = new ServiceReferencePanel("SOURCE,svc.One, |rest,Two,pkg.TwoImpl|java,svc.t*,x");
		assertEquals("svc.One", panel.findEntry("svc.one").getKey());
		assertFalse(panel.findEntry("svc.one").bypassSource());
		// The name lib/TWO matches the unqualified key Two, ignoring case.
		assertEquals("Two", panel.findEntry("lib/TWO").getKey());
		// SVC.Ten matches svc.t* by prefix, ignoring case.
		assertEquals("svc.t*", panel.findEntry("SVC.Ten").getKey());
		// svc matches no key, and a null name gives null rather than an exception.
		assertNull(panel.findEntry("svc"));
		assertNull(panel.findEntry(null));
	}

	/**
	 * Record rec: sub CHAR(6) with a CHAR(3) and b CHAR(3) under it, then nums INT[2], built as the
	 * interpreter builds it, with the nested fields named sub.a and sub.b; its clone keeps the order.
	 */
	@Test
	public void overlayRecordFieldsThroughTheMap() throws Exception {
		Program p = Program._dummyProgram();
		// 14 bytes: six for sub, then four for each of the two INTs, at offsets 6 and 10.
		RuntimeOverlayContainer rec = new RuntimeOverlayContainer("rec", null, -2, 14, 14, "", p, null);
		rec.add(new OverlayCharItem("sub", rec, -2, 6, false, false, false, 0, 0, "C6;", false));
		// The fields under sub overlay its six bytes: a starts at byte 0 and b at byte 3.
		OverlayCharItem a = new OverlayCharItem("sub.a", rec, -2, 3, false, true, false, 0, 0, "C3;", true);
		rec.add(a);
		rec.add(new OverlayCharItem("sub.b", rec, -2, 3, false, true, false, 3, 3, "C3;", true));
		OverlayArray nums = new OverlayArray("nums", p, 2, 4, true, 6, "I;");
		nums.appendObject(p, new OverlayIntItem("nums", rec, -2, true, false, 6, 6, "I;"));
		nums.appendObject(p, new OverlayIntItem("nums", rec, -2, true, false, 10, 10, "I;"));
		rec.add(nums);
		// Writing a sets bytes 0 to 2, so sub reads abc followed by b's three blanks.
		a.setValue("abc");

		// sub, having fields under it, comes back as a StructuredItemBean whose keys drop the sub.
		// prefix.
		Map sub = (Map)rec.get("sub");
		assertTrue(sub instanceof StructuredItemBean);
		assertEquals("abc", sub.get("a"));
		// put returns the old value, three blanks, and the new value shows through the full name
		// and through sub's bytes.
		assertEquals("   ", sub.put("b", "xyz"));
		assertEquals("xyz", rec.get("sub.b"));
		assertEquals("abcxyz", ((OverlayCharItem)rec.publicField(0)).getValueAsString());
		// A zero-based index before | picks an array element: 1|nums is the second INT, which was
		// 0 before the put.
		assertEquals(0, rec.put("1|nums", 7));
		// Names are matched ignoring case, and the whole array comes back as an Object array.
		assertArrayEquals(new Object[] { 0, 7 }, (Object[])rec.get("NUMS"));
		assertEquals(7, rec.get("1|NUMS"));
		RuntimeOverlayContainer copy = (RuntimeOverlayContainer)rec.clone();
		// The clone keeps field order: sub first and nums fourth, after sub.a and sub.b.
		assertEquals("sub", copy.publicField(0).name());
		assertEquals("nums", copy.publicField(3).name());
	}

	/**
	 * Record rec: arr CHAR(4)[2] with sub CHAR(2)[2] under it and x CHAR(2) under sub; arr.sub and
	 * arr.sub.x are arrays of arrays, indexed by arr first. An element of sub is reached through the
	 * bean of an element of arr.
	 */
	@Test
	public void nestedArraysOfRecordsThroughBeans() throws Exception {
		Program p = Program._dummyProgram();
		// Eight bytes: two arr elements of four bytes, each holding two CHAR(2) elements of sub.
		RuntimeOverlayContainer rec = new RuntimeOverlayContainer("rec", null, -2, 8, 8, "", p, null);
		OverlayArray arr = new OverlayArray("arr", p, 2, 4, false, 0, "1C4;");
		OverlayArray sub = new OverlayArray("arr.sub", p, 2, 4, false, 0, "2C2;");
		OverlayArray x = new OverlayArray("arr.sub.x", p, 2, 4, true, 0, "2C2;");
		for (int i = 0; i < 2; i++) {
			arr.appendObject(p, new OverlayCharItem("arr", rec, -2, 4, false, false, false, 4 * i, 4 * i, "C4;", false));
			OverlayArray subs = new OverlayArray("arr.sub", p, 2, 2, false, 4 * i, "1C2;");
			OverlayArray xs = new OverlayArray("arr.sub.x", p, 2, 2, true, 4 * i, "1C2;");
			for (int j = 0; j < 2; j++) {
				// Element j of sub under element i of arr starts at byte 4i+2j, giving 0, 2, 4 and
				// 6; x shares each offset because it covers all of its sub element.
				int at = 4 * i + 2 * j;
				subs.appendObject(p, new OverlayCharItem("arr.sub", rec, -2, 2, false, false, false, at, at, "C2;", false));
				xs.appendObject(p, new OverlayCharItem("arr.sub.x", rec, -2, 2, false, true, false, at, at, "C2;", true));
			}
			sub.appendObject(p, subs);
			x.appendObject(p, xs);
		}
		rec.add(arr);
		rec.add(sub);
		rec.add(x);

		// rec.get of arr gives an array of beans; the bean of element 1 gives its own sub
		// elements, and element 0 of those is a bean holding x.
		Map second = (Map)((Object[])rec.get("arr"))[1];
		Map first = (Map)((Object[])second.get("sub"))[0];
		assertEquals("  ", first.put("x", "ab"));
		assertEquals("ab", first.get("x"));
		// The index list goes arr first: 1,0 is the x just written, while 0,1 is untouched and
		// still blank.
		assertEquals("ab", rec.get("1,0|ARR.SUB.X"));
		assertEquals("  ", rec.get("0,1|ARR.SUB.X"));
	}

	/**
	 * A flexible record: fields under their aliases ("cust-no" is CUST_NO), a flag shown as a check
	 * box, a date in the default format, a nested record and an array; its clone has its own fields.
	 */
	@Test
	public void flexibleRecordRules() throws Exception {
		Program p = Program._dummyProgram();
		RuntimeContainer rec = new RuntimeContainer("rec", null, -2, "", "", p);
		CharItem custNo = new CharItem("cust-no", -2, 3, false, "C3;");
		CharItem flag = new CharItem("flag", -2, 1, false, "C1;");
		DateItem day = new DateItem("day", -2, "K;");
		RuntimeContainer nested = new RuntimeContainer("inner", rec, -2, "", "", p);
		nested.add(new IntItem("n", -2, "I;"));
		IntArray list = new IntArray("list", p, 2, 2, 5, -2, "1I;");
		rec.add(custNo);
		// Added this way, flag reads as a Boolean and stores TRUE as Y, as the checks below show.
		rec.add(flag, true, false);
		rec.add(day);
		rec.add(nested);
		rec.add(list);

		// Fields are found by alias ignoring case: cust-no answers to Cust-No and to cust_no.
		assertSame(custNo, rec.getForWebService("Cust-No"));
		rec.put("cust_no", "abc");
		assertEquals("abc", custNo.getValueAsString());
		assertEquals(Boolean.FALSE, rec.get("FLAG"));
		rec.put("flag", Boolean.TRUE);
		assertEquals("Y", flag.getValueAsString());
		// Dates go in as MM/dd/yyyy, so 03/05/2024 is March 5, 2024, checked below as 20240305.
		rec.put("day", "03/05/2024");
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date)rec.get("DAY"));
		assertEquals(2024 * 10000 + 3 * 100 + 5, cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
			+ cal.get(Calendar.DAY_OF_MONTH));
		try {
			// An ISO date is refused with an IllegalArgumentException that names the expected
			// pattern.
			rec.put("day", "2024-03-05");
			fail("not in the date format");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("MM/dd/yyyy"));
		}
		((Map)rec.get("inner")).put("n", 5);
		assertEquals(5, ((Map)rec.get("INNER")).get("N"));
		// Elements are converted to the element type, so the string 9 becomes the INT 9.
		rec.put("list", new Object[] { 8, "9" });
		assertArrayEquals(new Object[] { 8, 9 }, (Object[])rec.get("list"));

		RuntimeContainer copy = (RuntimeContainer)rec.clone();
		// Changing the clone leaves the original at abc, and the clone keeps the flag that was set
		// before cloning.
		copy.put("cust_no", "xyz");
		assertEquals("abc", rec.get("CUST_NO"));
		assertEquals(Boolean.TRUE, copy.get("FLAG"));
	}

	@Test
	public void serverSocketTesterConnectsOnce() throws Exception {
		// Backlog of 1 on the loopback address; the 10-second timeout stops accept from blocking
		// for ever if the tester never connects.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			socket.setSoTimeout(10000);
			ServerSocketTester tester = new ServerSocketTester(socket.getLocalPort());
			tester.start();
			try (Socket poke = socket.accept()) {
				// The tester connects and sends nothing, so the first read gives end of stream.
				assertEquals(-1, poke.getInputStream().read());
			}
			// Waits for the tester's thread to finish after its one connection.
			tester.join();
		}
	}

	/** Service records of a WSDL type with a nested type; a clone is a fresh record of the type. */
	@Test
	public void serviceRecordsFromWsdlTypes() throws Exception {
		Program p = Program._dummyProgram();
		EComplexType order = new EComplexType("urn:t", "Order").addElement("qty", "int", false)
			.addElement("ship", new EComplexType("urn:t", "Address").addElement("city", "string", false), false);
		// The factory builds a service record for Order, with the nested Address as a record of
		// its own.
		RuntimeServiceContainer rec = (RuntimeServiceContainer)Wsdl2EglTypeFactory.getEglType(p, order, "order", true, true);
		// The string 3 is stored in the int field as 3.
		rec.put("qty", "3");
		((Map)rec.get("SHIP")).put("city", "Oslo");
		assertEquals(3, rec.get("QTY"));
		assertEquals("Oslo", ((Map)rec.getForWebService("Ship")).get("CITY"));
		// A clone is a fresh record of the type with its name and default values, so qty reads 0,
		// not 3.
		RuntimeServiceContainer copy = (RuntimeServiceContainer)rec.clone();
		assertEquals("order", copy.name());
		assertEquals(0, copy.get("QTY"));
		assertFalse(copy.isOverlayContainer());

		// This overlay record gets its fields added one by one; lookup ignores case, and
		// content(0) is the first field added.
		RuntimeServiceOverlayContainer fixed = new RuntimeServiceOverlayContainer(p, "fixed", null, order);
		IntItem qty = new IntItem("qty", -2, "I;");
		fixed.add(qty);
		assertTrue(fixed.isOverlayContainer());
		assertSame(qty, fixed.getForWebService("QTY"));
		assertSame(qty, fixed.content(0));
	}
}
