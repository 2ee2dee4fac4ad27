package com.ibm.javart.ui.gateway;

import static org.junit.Assert.*;

import com.ibm.javart.debug.standin.DebugEngine;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The UI gateway from the browser's side: JSON-RPC posts through the proxy servlet in embedded
 * Tomcat drive a UI program screen by screen, directly and, in a debug-mode server, through the
 * debugger's fallback to the generated program.
 */
public class UIGatewayTest {

	private static final String PROGRAM = TwoTurns.class.getName();

	private static Tomcat tomcat;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		tomcat = UIGatewayHost.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** Posts what the browser sends for a screen; gives the status, a blank and the body. */
	private static String post(HttpClient browser, String base, String program, String data) throws Exception {
		String body = "{\"method\": \"invokeProgram\", \"params\": [{\"uiProgramName\": \"" + program + "\", \"data\": \""
			+ data + "\", \"dataEncoding\": 0, \"terminated\": false}]}";
		HttpResponse<String> response = browser.send(HttpRequest.newBuilder(URI.create(base + "/gateway"))
			.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		return response.statusCode() + " " + response.body();
	}

	/** The answer that shows a screen's data, or null data once the program terminated. */
	private static String screen(String data, boolean terminated) {
		return "200 {\"result\": [{\"uiProgramName\": \"" + PROGRAM + "\", \"data\": "
			+ (data == null ? "null" : "\"" + data + "\"") + ", \"dataEncoding\": 0, \"terminated\": " + terminated + "}]}";
	}

	private static HttpClient browser() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	private static void threeScreens(String base) throws Exception {
		HttpClient browser = browser();
		assertEquals(screen("Hello Ann", false), post(browser, base, PROGRAM, "Ann"));
		assertEquals(screen("You said fine", false), post(browser, base, PROGRAM, "fine"));
		assertEquals(screen(null, true), post(browser, base, PROGRAM, "bye"));
	}

	@Test
	public void twoTurnsFromTheFirstScreenToTerminated() throws Exception {
		threeScreens(base);
	}

	@Test
	public void underTheDebuggerWithoutSourceTheGeneratedProgramRuns() throws Exception {
		File trace = File.createTempFile("gateway", ".trace");
		// The engine's called-program panel runs every program as generated Java.
		try (DebugEngine engine = new DebugEngine(0, "java,*, ")) {
			Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dcom.ibm.javart.debug=true",
				"-Dcom.ibm.javart.debug.port=" + engine.getPort(), "-Dvgj.trace.type=1",
				"-Dvgj.trace.device.spec=" + trace, UIGatewayHost.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			try {
				String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
				assertTrue(line, line != null && line.startsWith("port "));
				threeScreens("http://127.0.0.1:" + line.substring(5) + "/app");
			} finally {
				server.getOutputStream().close();
				server.waitFor();
			}
		}
		String traced = Files.readString(trace.toPath());
		assertTrue(traced.contains("UIDebugUiDriver: no debug source for " + PROGRAM));
		assertTrue(traced.contains("UIGatewayService: no debug source for " + PROGRAM + ", the generated program runs"));
		assertTrue(traced.contains("CsoJavaDebugUI: switching to generated program"));
		trace.delete();
	}

	@Test
	public void aContinuationWithANewRequestObjectFindsItsProgram() throws Exception {
		UIGatewayServiceSessionData session = new UIGatewayServiceSessionData(new Trace(new JavartProperties()));
		ServerRequest first = new ServerRequest("CU0000000");
		first.setUIProgramName(PROGRAM);
		first.setUIProgramAlias(PROGRAM);
		first.setUIData("Bob");
		first.setUITerminated(true);
		new CsoJavaDirect().callServer(first, session);
		assertEquals("Hello Bob", first.getUIData());
		// As from a session that was serialized: the same gateway ID in another object.
		ServerRequest later = new ServerRequest(first.getSessionId());
		later.setUIData("ok");
		new CsoJavaDirect().callServer(later, session);
		assertEquals("You said ok", later.getUIData());
		new CsoJavaDirect().callServer(later, session);
		assertTrue(later.isUITerminated());
	}

	@Test
	public void unknownProgramAndTimedOutSession() throws Exception {
		HttpClient browser = browser();
		String unknown = post(browser, base, "no.such.Program", "x");
		assertTrue(unknown, unknown.startsWith("500 {\"error\" : {\"name\" : \"JSONRPCError\", \"code\" : \"EGL1622E\""));
		assertTrue(unknown, unknown.contains("EGL0010E"));

		// The failed start is forgotten: the session starts the next program.
		assertEquals(screen("Hello Ann", false), post(browser, base, PROGRAM, "Ann"));
		Thread program = TwoTurns.lastThread;
		String sessionId = null;
		for (HttpCookie cookie : ((CookieManager)browser.cookieHandler().get()).getCookieStore().getCookies()) {
			sessionId = cookie.getName().equals("JSESSIONID") ? cookie.getValue() : sessionId;
		}
		// What the container does when the session times out.
		((Context)tomcat.getHost().findChild("/app")).getManager().findSession(sessionId).expire();
		program.join(5000);
		assertFalse(program.isAlive());
		// A new session starts the program again.
		assertEquals(screen("Hello Eve", false), post(browser, base, PROGRAM, "Eve"));
	}
}
