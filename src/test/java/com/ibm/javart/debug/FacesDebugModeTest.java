/*
 * Starts an embedded Tomcat on a loopback address with an ephemeral port, serving the faces web
 * application, and exercises the debug-mode JSF Application through it. Tests either fetch and
 * post the page over HTTP with page, which keeps the session cookie between calls, or hand a
 * lambda to inFaces. inFaces stores the lambda in the static InFaces.body, requests the servlet,
 * and rethrows on the test thread whatever the lambda threw inside the server's faces context. One
 * server serves every test, and the system properties set in startServer decide which Application
 * wrapper the factory builds. The last test uses no server and calls the start-up hook directly.
 */
package com.ibm.javart.debug;

import static org.junit.Assert.*;

import com.ibm.javart.DebugSupport;
import com.ibm.javart.debug.resolution.InterpExpressionFactory;
import com.ibm.javart.debug.resolution.InterpValueBinding71;
import com.ibm.javart.debug.resolution.InterpValueExpression;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;
import javax.el.ValueExpression;
import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The debug Application in a real JSF implementation (Mojarra 2.2 on Tomcat at 127.0.0.1, the
 * web application of src/test/webapp/faces), in debug mode (com.ibm.javart.debug=true, set for
 * the tests named *DebugModeTest) in a Tomcat server (catalina.base).
 */
public class FacesDebugModeTest {

	/**
	 * Application map key of Mojarra's per-application associate; setting was.install.root makes
	 * the factory replace this entry, so the wrapper test saves it and puts it back.
	 */
	private static final String ASSOCIATE = "com.sun.faces.ApplicationAssociate";

	private static Tomcat tomcat;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// A failed assumption in a @BeforeClass method makes JUnit skip every test of the class,
		// and it leaves tomcat null, which is why stopServer checks for null.
		Assume.assumeTrue("runs in the debug-mode JVM", DebugSupport.DEBUG_MODE);
		File base = Files.createTempDirectory("faces-tomcat").toFile();
		System.setProperty("catalina.base", base.getAbsolutePath());
		// The factory consults this property when it wraps the backing Application, which yields
		// EGLApplication70 here; the wrapper test clears it for a while to get EGLApplicationImpl
		// instead.
		System.setProperty("tomcat70.egl.debug.mode", "true");
		tomcat = new Tomcat();
		tomcat.setBaseDir(base.getAbsolutePath());
		Connector connector = new Connector();
		// Port 0 lets the operating system choose a free port; the real port is read back only
		// after tomcat.start().
		connector.setPort(0);
		connector.setProperty("address", "127.0.0.1");
		tomcat.setConnector(connector);
		// An empty context path puts the pages at the root, so page1 is fetched as /page1.xhtml.
		Context context = tomcat.addContext("", new File("src/test/webapp/faces").getAbsolutePath());
		ContextConfig config = new ContextConfig();
		// With no default web.xml, only the application's own web.xml configures servlets and
		// listeners.
		config.setDefaultWebXml(Constants.NoDefaultWebXml);
		context.addLifecycleListener(config);
		// web.xml starts Mojarra; the container initializers of both JSF implementations stay out,
		// and the jars of the class path are not scanned
		StandardJarScanner scanner = new StandardJarScanner();
		scanner.setScanClassPath(false);
		scanner.setScanManifest(false);
		context.setJarScanner(scanner);
		// The filter is matched against initializer class names, with the dots escaped, so any
		// initializer from either faces package is excluded.
		context.setContainerSciFilter("com\\.sun\\.faces\\..*|org\\.apache\\.myfaces\\..*");
		// The servlet is registered as an instance running in this same JVM, which is why the test
		// can talk to it through static fields.
		Tomcat.addServlet(context, "inFaces", new InFaces());
		context.addServletMappingDecoded("/inFaces", "inFaces");
		tomcat.start();
		// getLocalPort gives the chosen port only once the connector has started.
		port = connector.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (tomcat == null) {
			return;
		}
		tomcat.stop();
		tomcat.destroy();
		// Both properties are cleared so that later test classes in the same JVM do not see them.
		System.clearProperty("tomcat70.egl.debug.mode");
		System.clearProperty("catalina.base");
	}

	/** Code run inside a faces context of a request, as a JSF 1.x page tag runs. */
	interface FacesBody {
		void run(FacesContext context) throws Exception;
	}

	/** Runs the body in a new faces context (and a new session) of the web application. */
	public static class InFaces extends HttpServlet {
		private static final long serialVersionUID = 1L;
		/**
		 * Written by inFaces on the test thread and read on a server request thread; volatile
		 * makes the write visible across the two threads.
		 */
		static volatile FacesBody body;
		/**
		 * Every Throwable, assertion errors included, is caught in service rather than failing the
		 * request, so the status stays 200 and inFaces rethrows it on the test thread.
		 */
		static volatile Throwable failure;

		protected void service(HttpServletRequest request, HttpServletResponse response) {
			// Gets a FacesContext from the factories with the default lifecycle, as the faces
			// servlet would, but runs none of the lifecycle phases.
			FacesContext context = ((FacesContextFactory)FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY))
					.getFacesContext(getServletContext(), request, response, ((LifecycleFactory)FactoryFinder
							.getFactory(FactoryFinder.LIFECYCLE_FACTORY)).getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE));
			try {
				body.run(context);
			} catch (Throwable e) {
				failure = e;
			} finally {
				// Releasing in finally clears the thread's current faces context even when the
				// body fails.
				context.release();
			}
		}
	}

	private static void inFaces(FacesBody body) throws Throwable {
		InFaces.body = body;
		// Reset so that a failure from an earlier call is not rethrown.
		InFaces.failure = null;
		HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/inFaces").openConnection();
		// service writes nothing, so the status comes only after service has returned and failure
		// is already set when it is checked. No cookie is sent, so each call runs in a new
		// session.
		assertEquals(200, connection.getResponseCode());
		if (InFaces.failure != null) {
			throw InFaces.failure;
		}
	}

	/**
	 * Only the name=value part before the first ';' is kept and sent with each later page request;
	 * it stays as it was when a response sets no cookie.
	 */
	private static String cookie;

	/** The page after a GET (form null) or a POST of the form's fields with the last view state. */
	private static String page(String viewState, String... form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/page1.xhtml").openConnection();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (viewState != null) {
			StringBuilder body = new StringBuilder("f=f&javax.faces.ViewState=" + URLEncoder.encode(viewState, "UTF-8"));
			for (int i = 0; i < form.length; i += 2) {
				body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// The status is checked first, because on an error status getInputStream would throw
		// instead of returning the page.
		assertEquals(200, connection.getResponseCode());
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/**
	 * Returns group 1 of the first match only; when nothing matches, the test fails with both the
	 * regex and the whole page in its message.
	 */
	private static String find(String regex, String page) {
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(regex + " in " + page, m.find());
		return m.group(1);
	}

	@Test
	public void handlerPageRendersThroughTheDebugApplication() throws IOException {
		String page = page(null);
		assertEquals("Smith", find("id=\"f:name\"[^>]*value=\"([^\"]*)\"", page));
		// The handler's 1234.50 is shown with its separator and currency symbol by the amount
		// converter.
		assertEquals("$1,234.50", find("id=\"f:amount\"[^>]*value=\"([^\"]*)\"", page));
		assertEquals("InterpValueExpression", find("id=\"f:expression\">([^<]*)<", page));
		assertEquals("EGLApplication70", find("id=\"f:application\">([^<]*)<", page));
		assertEquals("com.ibm.javart.debug.Page1", find("id=\"f:handlerClass\">([^<]*)<", page));

		// bad text comes back with its message; good text reaches the handler's fields and function
		String viewState = find("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"", page);
		// The same view state is posted twice. With "12x" conversion fails, so save never runs and
		// status stays "new". With "$99.5" the name is folded to JONES and the amount becomes
		// 99.50, so save writes "saved JONES 99.50".
		page = page(viewState, "f:name", "jones", "f:amount", "12x", "f:save", "Save");
		assertTrue(page, page.contains("EGL0707E The input is not a number of at most 7 digits with 2 decimal places."));
		assertEquals("new", find("id=\"f:status\">([^<]*)<", page));
		page = page(viewState, "f:name", "jones", "f:amount", "$99.5", "f:save", "Save");
		assertEquals("saved JONES 99.50", find("id=\"f:status\">([^<]*)<", page));
		assertEquals("$99.50", find("id=\"f:amount\"[^>]*value=\"([^\"]*)\"", page));
	}

	/**
	 * The bindings of page1's name field and save function, made and used as JSF 1.x makes and
	 * uses them, and the forwarding of the rest to the backing application.
	 */
	private static void drive(Application app, Application backing, FacesContext context) {
		// Forwarding is checked by identity against the backing application's own view handler and
		// state manager.
		assertSame(backing, ((EGLApplication)app).getBackingApplication());
		assertSame(backing.getViewHandler(), app.getViewHandler());
		assertSame(backing.getStateManager(), app.getStateManager());
		assertEquals(backing.getDefaultRenderKitId(), app.getDefaultRenderKitId());
		ValueBinding name = app.createValueBinding("#{page1.name}");
		assertEquals(InterpValueBinding71.class, name.getClass());
		// setValue reaches Page1.setName, and the getter then reads back the same "Jones".
		name.setValue(context, "Jones");
		assertEquals("Jones", name.getValue(context));
		assertEquals(String.class, name.getType(context));
		MethodBinding save = app.createMethodBinding("#{page1.save}", new Class[0]);
		assertEquals(InterpretedMethodBinding.class, save.getClass());
		assertNull(save.invoke(context, null));
		// All drive calls of one request share one page1, whose amount is never posted, so status
		// combines the name set above with the initial 1234.50.
		assertEquals("saved Jones 1234.50", app.createValueBinding("#{page1.status}").getValue(context));
	}

	@Test
	public void jsf1WrappersForwardAndCreateTheirBindings() throws Throwable {
		inFaces(context -> {
			ApplicationFactory factory = (ApplicationFactory)FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY);
			// The loop unwraps each decorator in turn until it reaches the EGL factory.
			while (!(factory instanceof EGLApplicationFactory)) {
				factory = factory.getWrapped(); // Mojarra decorates it in turn
			}
			Application app70 = factory.getApplication();
			assertTrue(app70 instanceof EGLApplication70);
			Application backing = ((EGLApplication)app70).getBackingApplication();
			Map<String, Object> applicationMap = context.getExternalContext().getApplicationMap();
			Object associate = applicationMap.get(ASSOCIATE);
			try {
				// Tomcat without a tomcatNN.egl.debug.mode setting: EGLApplicationImpl
				System.clearProperty("tomcat70.egl.debug.mode");
				// Setting the backing application again makes the factory wrap it anew under the
				// current properties.
				factory.setApplication(backing);
				drive(factory.getApplication(), backing, context);
				assertTrue(factory.getApplication() instanceof EGLApplicationImpl);
				// WebSphere 6.1/7 (its parser answers while JSF starts): EGLApplication61 on Mojarra
				System.setProperty("was.install.root", "/opt/was");
				factory.setApplication(backing);
				assertNotSame(associate, applicationMap.get(ASSOCIATE));
				drive(factory.getApplication(), backing, context);
				assertTrue(factory.getApplication() instanceof EGLApplication61);
				// The associate is removed before EGL60Application is built directly over the
				// backing application.
				applicationMap.remove(ASSOCIATE);
				drive(new EGL60Application(backing), backing, context);
			} finally {
				System.clearProperty("was.install.root");
				System.setProperty("tomcat70.egl.debug.mode", "true");
				applicationMap.put(ASSOCIATE, associate);
				// The finally block restores both properties, the associate entry and app70, so
				// later tests see the Application the server started with.
				factory.setApplication(app70);
			}
			assertSame(app70, factory.getApplication());
		});
	}

	@Test
	public void bindingsByExpressionShapeAndTheirErrors() throws Throwable {
		inFaces(context -> {
			Application app = context.getApplication();
			// This property switches createValueBinding to the InterpValueBinding family instead
			// of InterpValueBinding71.
			System.setProperty("com.ibm.javart.debug.oldResolution", "true");
			try {
				ValueBinding name = app.createValueBinding("#{page1.name}");
				assertEquals(InterpValueBinding.class, name.getClass());
				assertEquals("Smith", name.getValue(context));
				// The selectitems prefix turns page1's String array into a read-only SelectItem
				// array; item 1 is "green".
				ValueBinding colors = app.createValueBinding("#{selectitems.page1.colors}");
				assertEquals(InterpSelectValueBinding.class, colors.getClass());
				SelectItem[] items = (SelectItem[])colors.getValue(context);
				assertEquals("green", items[1].getValue());
				assertTrue(colors.isReadOnly(context));
				assertEquals(InterpZeroBaseMapperBinding.class, app.createValueBinding("#{page1.colors_zeroBaseMapper['i']}").getClass());
				assertEquals(InterpTypeaheadMapperBinding.class, app.createValueBinding("#{page1.name_typeaheadMapper['n']}").getClass());
				// A bare bean reference with no property gets none of the interpreting bindings.
				assertFalse(app.createValueBinding("#{page1}") instanceof InterpValueBinding);
			} finally {
				// Cleared before the error checks below, so those run under the default
				// resolution.
				System.clearProperty("com.ibm.javart.debug.oldResolution");
			}
			try {
				app.createValueBinding("#{page1.nosuch}").getValue(context);
				fail();
			} catch (PropertyNotFoundException e) {
			}
			try {
				app.createMethodBinding("#{page1.nosuch}", new Class[0]).invoke(context, null);
				fail();
			} catch (MethodNotFoundException e) {
			}
			try {
				// Page1.fail throws IllegalStateException, which reaches the caller wrapped in
				// EvaluationException with the original as its cause.
				app.createMethodBinding("#{page1.fail}", new Class[0]).invoke(context, null);
				fail();
			} catch (EvaluationException e) {
				assertEquals("the function failed", e.getCause().getMessage());
			}
		});
	}

	@Test
	public void myFacesStartUpHookSetsTheInterpretingFactory() throws Exception {
		new DebugInitializationListener().preInit(null);
		// clearProperty both returns the value preInit set and removes it, so it cannot leak into
		// other tests.
		String name = System.clearProperty("javax.el.ExpressionFactory");
		assertEquals(InterpExpressionFactory.class.getName(), name);
		// what an expression language does with the property: the class by name, without arguments
		ExpressionFactory factory = (ExpressionFactory)Class.forName(name).getConstructor().newInstance();
		ValueExpression sum = factory.createValueExpression(new StandardELContext(factory), "#{1 + 2}", Object.class);
		assertTrue(sum instanceof InterpValueExpression);
		// Standard EL arithmetic on integer literals gives a Long, hence 3L.
		assertEquals(3L, sum.getValue(new StandardELContext(factory)));
	}
}
