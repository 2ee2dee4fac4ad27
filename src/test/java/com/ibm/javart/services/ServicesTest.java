/*
 * Starts three local servers once for the class and drives each service path through them. The
 * servers are a TCP/IP listener that runs programs such as CalcServer, a JDK HttpServer that
 * echoes what it gets, and an embedded Tomcat running ProxyServlet under /app. Tests call services
 * either directly through proxy classes with the shared client Program, or over HTTP through send,
 * which returns the status and body as one string. The listener's port reaches HostExample_Impl
 * through a static field before any call needs it. The HTTP servers bind to the loopback address
 * on free ports, and stop shuts all three down after the last test.
 */
package com.ibm.javart.services;

import static org.junit.Assert.*;

import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.MonthIntervalItem;
import com.ibm.javart.SecondIntervalItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.calls.ServiceTcpipCaller;
import com.ibm.javart.calls.standin.TcpipListener;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import com.sun.net.httpserver.HttpServer;

import egl.core.ServiceInvocationException_Ex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Endpoint;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service jobs from their starts: a local service, a TCP/IP service, JSON-RPC to a REST
 * service and to a host program service through the proxy servlet in embedded Tomcat, forwards
 * to a loopback REST service and SOAP service, outbound HTTP through a proxy, and xsd:duration conversions.
 */
public class ServicesTest {

	/**
	 * Binding name of the Calc service; the runtime appends _Impl to find the class, as the
	 * EGL1603E message in requestErrors shows.
	 */
	private static final String CALC = ServiceTestPrograms.class.getName() + "$Calc";
	/**
	 * Held in a static field so the logger, and the SEVERE level set on it, stays in place and is
	 * not collected.
	 */
	private static final Logger TOMCAT_LOG = Logger.getLogger("org.apache");

	private static Tomcat tomcat;
	private static HttpServer rest;
	private static TcpipListener host;
	private static String base;
	private static String restBase;
	private static Program client;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the listener take any free port, which is read back just below.
		host = new TcpipListener(0);
		ServiceTestPrograms.HostExample_Impl.port = String.valueOf(host.getPort());
		// The external REST service (and, for the proxy test, the HTTP proxy): echoes what it got.
		rest = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Echoes the request body inside {"echo": ...}. When the body is empty, as for a GET
		// relayed through it as a proxy, it echoes the request URI as a JSON string instead.
		rest.createContext("/", exchange -> {
			String got = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ("{\"echo\": " + (got.isEmpty() ? "\"" + exchange.getRequestURI() + "\"" : got) + "}")
				.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		rest.start();
		restBase = "http://127.0.0.1:" + rest.getAddress().getPort();

		TOMCAT_LOG.setLevel(Level.SEVERE);
		tomcat = new Tomcat();
		// Tomcat needs a writable base directory, so each run gets a new temp directory.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		// Binds the connector to loopback only; port 0 picks a free port, read back after start.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context context = tomcat.addContext("/app", null);
		Wrapper servlet = Tomcat.addServlet(context, "proxy", new ProxyServlet());
		// Each init parameter maps a request path to the service it serves.
		servlet.addInitParameter("/calc", CALC);
		servlet.addInitParameter("/host", ServiceTestPrograms.class.getName() + "$HostExample, hostProgram");
		// Every path under /app goes to the proxy servlet, including /___proxy and unmapped ones
		// such as /nothing.
		context.addServletMappingDecoded("/*", "proxy");
		tomcat.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app";
		// The calling side for the direct proxy tests, with default properties.
		client = new Program("Client", "Client", new RunUnit(new JavartProperties()), true, true);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops Tomcat, then the echo server with no delay, then the listener.
		tomcat.stop();
		tomcat.destroy();
		rest.stop(0);
		host.close();
	}

	/** Sends a request to the servlet; gives the status, a blank and the body. */
	private static String send(String method, String path, String body, String authorization) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(base + path).openConnection();
		conn.setRequestMethod(method);
		if (authorization != null) {
			conn.setRequestProperty("Authorization", authorization);
		}
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = conn.getResponseCode();
		// HttpURLConnection throws from getInputStream on 4xx and 5xx replies, so those bodies are
		// read from the error stream.
		try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
			// For example, a successful total call gives "200 {"result": 5}".
			return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static MethodParameter parm(com.ibm.javart.JavartSerializable value, int kind) {
		return new MethodParameter(value, kind);
	}

	@Test
	public void localServiceWithTwoFunctions() throws Exception {
		// With the LOCAL protocol the proxy creates Calc_Impl in this JVM and calls its ezeInvoke
		// directly.
		LocalProxy calc = new LocalProxy(client, new EGLBinding("calc", CALC, "", new ProtocolLOCAL("")));
		IntItem a = new IntItem("a", -2, "I;");
		IntItem b = new IntItem("b", -2, "I;");
		a.setValue(2);
		b.setValue(3);
		// 2 + 3 = 5 comes back as the return value.
		assertEquals(5, calc.ezeInvoke("add", "(II)I", new Object[] { parm(a, 1), parm(b, 1) }));
		StringItem name = new StringItem("name", -2, "S;");
		StringItem text = new StringItem("text", -2, "S;");
		name.setValue("Ann");
		text.setValue("Hello");
		// greet returns nothing; what it produces is the inout text, changed in place.
		assertNull(calc.ezeInvoke("greet", "(SS)", new Object[] { parm(name, 1), parm(text, 2) }));
		assertEquals("Hello, Ann!", text.getValue());
	}

	@Test
	public void tcpipServiceAddsRemotely() throws Exception {
		// Connects to the listener started in start, naming the Calc service.
		TcpipProxy calc = new TcpipProxy(client, "Calc", "localhost", String.valueOf(host.getPort()), new ServiceTcpipCaller());
		IntItem a = new IntItem("a", -2, "I;");
		IntItem b = new IntItem("b", -2, "I;");
		a.setValue(40);
		b.setValue(2);
		// The listener runs CalcServer by class name with function "add", a = 40 and b = 2; the
		// result item comes back holding 40 + 2 = 42.
		Object ret = calc.ezeInvoke(ServiceTestPrograms.class.getName() + "$CalcServer", "add",
			new MethodParameter[] { parm(a, 1), parm(b, 1), parm(new IntItem("ret", -2, "I;"), 0) });
		assertEquals(42, ((IntItem)ret).getValue());
	}

	@Test
	public void jsonRpcPostToRestService() throws Exception {
		// JSON-RPC over POST. greet has no return value, so result lists the inout parameter's new
		// value; total sums the counts 2 and 3 to 5.
		assertEquals("200 {\"result\": [\"Hello, Ann!\"]}", send("POST", "/calc", "{\"method\": \"greet\", \"params\": [\"Ann\", \"Hello\"]}", null));
		assertEquals("200 {\"result\": 5}", send("POST", "/calc",
			"{\"method\": \"total\", \"params\": [[{\"fullName\": \"Ann\", \"n\": 2}, {\"fullName\": \"Bob\", \"n\": 3}]]}", null));
	}

	@Test
	public void hostProgramServiceRunsWithTheRequestsCredentials() throws Exception {
		// Basic credentials for ann, which the *HTTP options of HostExample_Impl are expected to
		// take over.
		String basic = "Basic " + java.util.Base64.getEncoder().encodeToString("ann:secret".getBytes(StandardCharsets.UTF_8));
		// The host program's inout values come back as the result list.
		assertEquals("200 {\"result\": [\"CBA\", 42]}",
			send("POST", "/host", "{\"method\": \"ExampleProgram\", \"params\": [\"ABC\", 41]}", basic));
		assertEquals("ann", ServiceTestPrograms.HostExample_Impl.lastOptions.getUserId());
		assertEquals("secret", ServiceTestPrograms.HostExample_Impl.lastOptions.getPassword());
	}

	@Test
	public void proxyForwardsToRestServiceAndCallsDedicatedService() throws Exception {
		// /___proxy relays the described request to the echo server. The response is wrapped as
		// status, statusMessage, headers and body, with the echoed payload as a JSON string in
		// body.
		String forwarded = send("POST", "/___proxy", "{\"url\": \"" + restBase + "/echo?x=1\", \"method\": \"POST\", "
			+ "\"headers\": {\"Content-Type\": \"application/json\"}, \"body\": {\"q\": 1}}", null);
		assertTrue(forwarded, forwarded.startsWith("200 {\"status\": 200, \"statusMessage\": \"OK\", \"headers\": {"));
		assertTrue(forwarded, forwarded.endsWith("\"body\": \"{\\\"echo\\\": {\\\"q\\\": 1}}\"}"));
		// With header EGLDEDICATED the body names a service class, and the servlet calls that
		// service itself instead of relaying: add of 2 and 3 gives result 5, and the headers come
		// back empty.
		assertEquals("200 {\"status\": 200, \"statusMessage\": \"OK\", \"headers\": {}, \"body\": \"{\\\"result\\\": 5}\"}",
			send("POST", "/___proxy", "{\"url\": \"" + base + "\", \"headers\": {\"EGLDEDICATED\": \"true\"}, "
				+ "\"body\": {\"service\": \"" + CALC + "\", \"method\": \"add\", \"params\": [2, 3]}}", null));
	}

	/** A SOAP call through the proxy: Calc.wsdl, given in header EGLSOAP, names the operation's address; a fault is EGL1621E. */
	@Test
	public void proxyForwardsToSoapService() throws Exception {
		// The JAX-WS endpoint is published on the echo server under /calc, next to the echo
		// handler at /.
		Endpoint calc = Endpoint.create(new SoapTestPrograms.Calc_Svc());
		calc.publish(rest.createContext("/calc"));
		try {
			File wsdl = File.createTempFile("Calc", ".wsdl");
			wsdl.deleteOnExit();
			// The bundled WSDL's localhost addresses are rewritten to the echo server's base, so
			// the operation's address points at the endpoint just published.
			Files.write(wsdl.toPath(), new String(SoapTestPrograms.class.getResourceAsStream("Calc.wsdl").readAllBytes(),
				StandardCharsets.UTF_8).replace("http://localhost", restBase).getBytes(StandardCharsets.UTF_8));
			// Template for one proxied SOAP call: EGLSOAP carries the WSDL's file URI, and the two
			// %s take the method and its arguments.
			String request = "{\"url\": \"" + restBase + "/calc\", \"method\": \"POST\", \"headers\": {\"EGLSOAP\": \""
				+ wsdl.toURI() + "\"}, \"body\": {\"method\": \"%s\", \"params\": [%s]}}";
			assertEquals("200 {\"status\": 200, \"statusMessage\": \"OK\", \"headers\": {}, \"body\": \"{\\\"result\\\": 5}\"}",
				send("POST", "/___proxy", String.format(request, "add", "2, 3"), null));
			// The SOAP fault comes back inside a 200 reply, as status 500 with a JSON-RPC error
			// body.
			String fault = send("POST", "/___proxy", String.format(request, "fail", "1"), null);
			assertTrue(fault, fault.startsWith("200 {\"status\": 500, \"statusMessage\": \"FAILED\", \"headers\": {}, "
				+ "\"body\": \"{\\\"error\\\" : {\\\"name\\\" : \\\"JSONRPCError\\\", \\\"code\\\" : \\\"EGL1621E\\\""));
		} finally {
			// Stops the endpoint even when an assertion fails.
			calc.stop();
		}
	}

	@Test
	public void outboundHttpGoesThroughTheSystemProxyWhenAsked() throws Exception {
		ProxySelector saved = ProxySelector.getDefault();
		// Sends every URI to the echo server as an HTTP proxy; the saved default selector is put
		// back in finally.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, rest.getAddress()));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			ProxyEventHandler handler = new ProxyEventHandler();
			// A host under .invalid cannot resolve, so an answer can only come back through the
			// proxy.
			HttpRequest request = new HttpRequest("http://service.invalid/data", "GET", null, null, null);
			// Without the useProxy property the request records no proxy.
			new RestServiceInvoker(handler.program()).invokeRestService(request, handler);
			assertNull(request.getProxy());
			// The property is read from the run unit's properties, so setting it here turns
			// proxying on for the next call.
			handler.program()._runUnit().getProperties().put("com.ibm.egl.service.invocation.useProxy", "true");
			// The proxy gets a GET with no body, so it echoes the absolute request URI.
			assertEquals("{\"echo\": \"http://service.invalid/data\"}",
				new RestServiceInvoker(handler.program()).invokeRestService(request, handler).getBody(null));
			// The request now keeps a description of the proxy it went through.
			assertTrue(request.getProxy(), request.getProxy().startsWith("Using Proxy(HTTP @ "));
		} finally {
			ProxySelector.setDefault(saved);
		}
	}

	@Test
	public void durationsBothWays() throws Exception {
		Program p = Program._dummyProgram();
		MonthIntervalItem months = new MonthIntervalItem("months", -2, 4, 2, 999999, "Q'yyyyMM';");
		// -P1Y2M is 12 + 2 = 14 months, negative; written back it has four year digits and two
		// month digits.
		assertEquals(-14, DurationConversions.getMonthIntervalValue(months, "-P1Y2M", p));
		months.setValue(-14);
		assertEquals("-P0001Y02M", DurationConversions.toDuration(p, months));
		SecondIntervalItem seconds = new SecondIntervalItem("seconds", -2, 0, 2, 2, 2, 3, "R'HHmmssfff';");
		// 1 day, 2 hours, 3 minutes and 4.5 seconds is 86400 + 7200 + 180 + 4 = 93784 seconds and
		// 500000 millionths of a second.
		assertArrayEquals(new long[] { 93784, 500000 }, DurationConversions.getSecondIntervalValue(seconds, "P1DT2H3M4.5S", p));
		seconds.setValue(93784, 500000);
		// On output the day is folded into the hours: 24 + 2 = 26.
		assertEquals("PT26H03M04.500S", DurationConversions.toDuration(p, seconds));
		try {
			// A day part does not fit a year-month interval: EGL0003E, with a message that names
			// an interval pattern.
			DurationConversions.getMonthIntervalValue(months, "P1Y2M3D", p);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0003E", e.getMessageID());
			assertTrue(e.getMessage(), e.getMessage().contains("interval(\"yyyyMMd\")"));
		}
	}

	@Test
	public void requestErrors() throws Exception {
		// GET is refused with status 500 and EGL1573E.
		assertTrue(send("GET", "/calc", null, null).startsWith("500 {\"error\" : {\"name\" : \"JSONRPCError\", \"code\" : \"EGL1573E\""));
		// An unmapped path gives EGL1543E, naming the full request URL.
		assertTrue(send("POST", "/nothing", "{}", null).contains("\"code\" : \"EGL1543E\", \"message\" : \"EGL1543E No service is defined for the request URL " + base + "/nothing."));
		// Truncated JSON gives EGL1540E.
		assertTrue(send("POST", "/calc", "{\"method\": ", null).startsWith("500 {\"error\" : {\"name\" : \"JSONRPCError\", \"code\" : \"EGL1540E\""));
		// add with one argument matches no function by argument count, so it gives EGL1541E.
		assertTrue(send("POST", "/calc", "{\"method\": \"add\", \"params\": [1]}", null).contains("EGL1541E Service " + CALC + " has no function add that takes 1 arguments."));
		// "x" cannot be converted to int: EGL1622E, with the conversion error EGL0003E in detail3.
		String badArgument = send("POST", "/calc", "{\"method\": \"add\", \"params\": [\"x\", 1]}", null);
		assertTrue(badArgument, badArgument.startsWith("500 {\"error\" : {\"name\" : \"JSONRPCError\", \"code\" : \"EGL1622E\""));
		assertTrue(badArgument, badArgument.contains("\"detail3\" : \"EGL0003E"));
		// The proxy refuses a non-HTTP URL with EGL1542E.
		assertTrue(send("POST", "/___proxy", "{\"url\": \"ftp://127.0.0.1/x\"}", null).contains("\"code\" : \"EGL1542E\""));
		try {
			// no.such.Service_Impl cannot be loaded, so the local call fails with EGL1603E.
			new LocalProxy(client, new EGLBinding("none", "no.such.Service", "", new ProtocolLOCAL(""))).ezeInvoke("f", "()", new Object[0]);
			fail();
		} catch (ServiceInvocationException_Ex e) {
			assertEquals("EGL1603E", e.getMessageID());
			assertEquals("EGL1603E The service class no.such.Service_Impl could not be instantiated: no.such.Service_Impl", e.getMessage());
		}
	}
}
