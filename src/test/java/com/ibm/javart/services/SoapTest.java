/*
 * Calls the Calc service over SOAP on loopback in three ways and checks each result. Two JAX-WS
 * endpoints share one free port, one per SOAP level, and CalcClient reaches them with request
 * headers, inout parameters, intervals, faults and a timeout. One test writes an Axis deployment
 * descriptor into a temporary web application, runs AxisServlet in embedded Tomcat and calls Calc
 * through WASWebProxy. The last test registers WSDL-derived record types with Axis and sends
 * records through its serializer and deserializer with no network at all. The failure helper runs
 * an operation that should fault and returns the exception, so its message ID and details can be
 * checked.
 */
package com.ibm.javart.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.MonthIntervalItem;
import com.ibm.javart.SecondIntervalItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.services.SoapTestPrograms.CalcClient;

import egl.core.ServiceInvocationException_Ex;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.xml.namespace.QName;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.ws.Endpoint;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.message.MessageElement;
import org.apache.axis.transport.http.AxisServlet;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Web services over SOAP on 127.0.0.1: a program calls service Calc hosted as a JAX-WS provider
 * (SOAP 1.1 and 1.2), and as a JAX-RPC endpoint under Axis's servlet through a client proxy; a
 * record of a WSDL type goes through the Axis serializer and deserializer.
 */
public class SoapTest {

	private static Endpoint soap11;
	private static Endpoint soap12;
	private static String base;

	@BeforeClass
	public static void publish() throws Exception {
		int port;
		// Opens and closes a server socket on port 0 only to learn a free port for both endpoints.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
		// /calc serves SOAP 1.1 and /calc12 serves SOAP 1.2.
		soap11 = Endpoint.publish(base + "/calc", new SoapTestPrograms.Calc_Svc());
		soap12 = Endpoint.publish(base + "/calc12", new SoapTestPrograms.Calc12_Svc());
	}

	@AfterClass
	public static void stop() {
		soap11.stop();
		soap12.stop();
	}

	/**
	 * Casts so callers can pass items typed only as Object.
	 */
	private static MethodParameter parm(Object item, int kind) {
		return new MethodParameter((com.ibm.javart.JavartSerializable)item, kind);
	}

	private static IntItem integer(String name, int value) {
		IntItem item = new IntItem(name, -2, "I;");
		item.setValue(value);
		return item;
	}

	/**
	 * Calls op with a = 1000 and a return item. The expected ServiceInvocationException_Ex is
	 * returned for inspection, and a call that succeeds fails the test.
	 */
	private static ServiceInvocationException_Ex failure(CalcClient client, String op) throws Exception {
		try {
			client.call(op, parm(integer("a", 1000), 1), parm(integer("ret", 0), 0));
		} catch (ServiceInvocationException_Ex e) {
			return e;
		}
		fail(op + " did not fail");
		return null;
	}

	/**
	 * Add (with a request header, sent once and echoed in the response header) and greet
	 * (in/out) on the JAX-WS host; a failing operation comes back as EGL1621E.
	 */
	@Test
	public void programCallsJaxwsService() throws Exception {
		CalcClient client = new CalcClient("CalcPort", base + "/calc");
		SoapTestPrograms.AuthHeader auth = new SoapTestPrograms.AuthHeader("auth", null);
		auth.token.setValue("t1");
		// The header goes with the next call only: by the time greet runs, the service no longer
		// sees a Token.
		client.calc.setSOAPRequestHeaders(auth);
		IntItem ret = integer("ret", 0);
		// The return item is filled with 2 + 3 = 5 and is also what call returns.
		Object sum = client.call("add", parm(integer("a", 2), 1), parm(integer("b", 3), 1), parm(ret, 0));
		assertEquals(5, ret.getValue());
		assertEquals(ret, sum);
		// The service keeps the raw header of the last request in a static field.
		String header = SoapTestPrograms.Calc_Svc.lastHeader;
		assertTrue(header, header.contains("<ns1:Token xmlns:ns1=\"urn:calc\">t1</ns1:Token>"));
		SoapTestPrograms.AuthHeader echoed = new SoapTestPrograms.AuthHeader("auth", null);
		// The service echoes the header back, and reading it into a new record gives the token t1.
		client.calc.getSOAPResponseHeaders(echoed);
		assertEquals("t1", echoed.token.getValue());

		StringItem text = new StringItem("text", -2, "S;");
		text.setValue("Hello");
		StringItem name = new StringItem("name", -2, "S;");
		name.setValue("Ann");
		// text is inout: "Hello" goes in and "Hello, Ann!" comes back.
		client.call("greet", parm(name, 1), parm(text, 2));
		assertEquals("Hello, Ann!", text.getValue());
		assertTrue(SoapTestPrograms.Calc_Svc.lastHeader, !SoapTestPrograms.Calc_Svc.lastHeader.contains("Token"));

		// A SOAP 1.1 fault: detail1 ends with the fault code Server.eglException, and detail3
		// carries the service's own error, EGL0004E.
		ServiceInvocationException_Ex e = failure(client, "fail");
		assertEquals("EGL1621E", e.getMessageID());
		assertTrue(e.getDetail1(), e.getDetail1().endsWith("Server.eglException"));
		assertTrue(e.getDetail3(), e.getDetail3().startsWith("EGL0004E"));
	}

	/**
	 * Intervals travel as xsd:duration; the service gives a month more and the time an hour
	 * later. A duration that the interval cannot hold is a type-cast error.
	 */
	@Test
	public void intervalsTravelAsDurations() throws Exception {
		CalcClient client = new CalcClient("CalcPort", base + "/calc");
		MonthIntervalItem months = SoapTestPrograms.months();
		SecondIntervalItem time = SoapTestPrograms.time("time");
		SecondIntervalItem ret = SoapTestPrograms.time("ret");
		// AssignService parses xsd:duration text into the interval items.
		AssignService.run(client, months, "P1Y2M");
		AssignService.run(client, time, "PT1H30M");
		// months is inout and time is in. The service adds a month to months and returns time plus
		// an hour: P1Y2M becomes P0001Y03M and PT1H30M becomes PT02H30M00S.
		client.call("later", parm(months, 2), parm(time, 1), parm(ret, 0));
		assertEquals("P0001Y03M", DurationConversions.toDuration(client, months));
		assertEquals("PT02H30M00S", DurationConversions.toDuration(client, ret));
		try {
			// A day part cannot fit a months interval: EGL0003E.
			AssignService.run(client, months, "P1Y2M3D");
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0003E", e.getMessageID());
		}
	}

	/** SOAP 1.2 fault codes, a header that is not XML, an operation the WSDL lacks, and a response timeout. */
	@Test
	public void soap12FaultsMissingOperationAndTimeout() throws Exception {
		CalcClient client = new CalcClient("Calc12Port", base + "/calc12");
		// Switches the client to SOAP 1.2 for the /calc12 endpoint; add then gives 4 + 5 = 9.
		client.calc.setSOAPLevel("SOAP-1.2");
		IntItem ret = integer("ret", 0);
		client.call("add", parm(integer("a", 4), 1), parm(integer("b", 5), 1), parm(ret, 0));
		assertEquals(9, ret.getValue());
		ServiceInvocationException_Ex e = failure(client, "fail");
		assertEquals("EGL1621E", e.getMessageID());
		// The SOAP 1.2 fault code ends in Receiver, where the 1.1 code ended in
		// Server.eglException.
		assertTrue(e.getDetail1(), e.getDetail1().endsWith("Receiver"));

		try {
			// An unclosed element is not XML, so setting it fails at once with EGL1565E, before
			// any call.
			client.calc.setSOAPRequestHeaders("<auth>");
			fail();
		} catch (JavartException bad) {
			assertEquals("EGL1565E", bad.getMessageID());
		}
		try {
			// divide is not an operation of the WSDL, so the call gives EGL1630E.
			client.call("divide", parm(integer("a", 1), 1));
			fail();
		} catch (ServiceInvocationException_Ex missing) {
			assertEquals("EGL1630E", missing.getMessageID());
		}

		client = new CalcClient("CalcPort", base + "/calc");
		// With a timeout of 300 on the slow operation, the call has to fail as timed out well
		// before 900 ms have passed.
		client.calc.setTimeout(300);
		long start = System.currentTimeMillis();
		e = failure(client, "slow");
		assertEquals("EGL1621E", e.getMessageID());
		assertTrue(e.getDetail3(), e.getDetail3().contains("timed out"));
		assertTrue(System.currentTimeMillis() - start < 900);
	}

	/** A program calls Calc through WASWebProxy and a JAX-RPC proxy; Calc runs under AxisServlet. */
	@Test
	public void programCallsJaxrpcServiceUnderAxisServlet() throws Exception {
		// A temporary web application whose WEB-INF/server-config.wsdd deploys Calc_Wrapper as RPC
		// service Calc, allowing add and fail. URLMapper picks the service from the request path.
		File web = Files.createTempDirectory("axis").toFile();
		new File(web, "WEB-INF").mkdir();
		Files.write(new File(web, "WEB-INF/server-config.wsdd").toPath(), ("<deployment"
			+ " xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
			+ "<handler name='URLMapper' type='java:org.apache.axis.handlers.http.URLMapper'/>"
			+ "<service name='Calc' provider='java:RPC'><parameter name='allowedMethods' value='add fail'/>"
			+ "<parameter name='className' value='" + SoapTestPrograms.Calc_Wrapper.class.getName() + "'/></service>"
			+ "<transport name='http'><requestFlow><handler type='URLMapper'/></requestFlow></transport>"
			+ "</deployment>").getBytes("UTF-8"));
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(web.getPath());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// The context's document base is the temp directory, so AxisServlet finds
		// WEB-INF/server-config.wsdd there.
		Context context = tomcat.addContext("/axis", web.getPath());
		Tomcat.addServlet(context, "axis", new AxisServlet());
		// Requests under /axis/services/ go to AxisServlet, and /services/Calc selects the
		// service.
		context.addServletMappingDecoded("/services/*", "axis");
		tomcat.start();
		try {
			// The proxy class reads its endpoint from this static field, which can only be set
			// once Tomcat's port is known.
			SoapTestPrograms.CalcAxis_Proxy.endpoint = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort()
				+ "/axis/services/Calc";
			Program program = new Program("Caller", "Caller", new RunUnit(new JavartProperties()), false, true);
			WASWebProxy calc = new WASWebProxy(program, new WebBinding(SoapTestPrograms.class.getName() + "$CalcAxis"));
			IntItem ret = integer("ret", 0);
			// add of 2 + 3 = 5 lands in ret.
			calc.ezeInvoke("Calc", "$func$add", new Object[] { parm(integer("a", 2), 1), parm(integer("b", 3), 1),
				parm(ret, 0) });
			assertEquals(5, ret.getValue());
			// The wrapper keeps the context Axis gave it; under the servlet that context is a
			// ServletEndpointContext.
			assertTrue(SoapTestPrograms.Calc_Wrapper.lastContext instanceof ServletEndpointContext);
			try {
				// fail comes back as EGL1621E, with the service's EGL0004E in detail3.
				calc.ezeInvoke("Calc", "$func$fail", new Object[] { parm(integer("a", 1), 1), parm(integer("ret", 0), 0) });
				fail();
			} catch (ServiceInvocationException_Ex e) {
				assertEquals("EGL1621E", e.getMessageID());
				assertTrue(e.getDetail3(), e.getDetail3().contains("EGL0004E"));
			}
		} finally {
			// Tomcat is stopped and destroyed even when an assertion fails.
			tomcat.stop();
			tomcat.destroy();
		}
	}

	/** Records of WSDL types, one with three fields and one with simple content, go through the registered Axis serializers and deserializers. */
	@Test
	public void recordThroughAxisSerializers() throws Exception {
		// Item has elements name (string), qty (int) and ok (boolean) in that order, which become
		// contents 0 to 2 of the record built from it.
		EComplexType type = new EComplexType("urn:t", "Item").addElement("name", "string", false)
			.addElement("qty", "int", true).addElement("ok", "boolean", false);
		Program program = new Program("Types", "Types", new RunUnit(new JavartProperties()), false, true);
		MessageContext mc = new MessageContext(new AxisClient());
		// No encoding style and no xsi:type attributes, so the XML holds only elements and their
		// text.
		mc.setEncodingStyle("");
		mc.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
		// Registers Item's serializer and deserializer in the context's type mapping; getEglType
		// then builds an empty record of that type.
		Wsdl2EglTypeFactory.registerTypeMapping(mc.getTypeMapping(), program, type, false);
		Container item = (Container)Wsdl2EglTypeFactory.getEglType(program, type, "item", false, false);
		Assign.run(program, item.content(0), "bolt");
		Assign.run(program, item.content(1), 12);
		Assign.run(program, item.content(2), true);

		StringWriter out = new StringWriter();
		SerializationContext ser = new SerializationContext(out, mc);
		ser.setPretty(false);
		ser.setSendDecl(false);
		// Serializes as element item in urn:t with schema type Item, giving one child element per
		// field.
		ser.serialize(new QName("urn:t", "item"), null, item, new QName("urn:t", "Item"), item.getClass());
		String xml = out.toString();
		assertEquals("<ns1:item xmlns:ns1=\"urn:t\"><name>bolt</name><qty>12</qty><ok>true</ok></ns1:item>", xml);

		// The deserializer parses a whole SOAP envelope, so the XML is wrapped in Envelope and
		// Body.
		DeserializationContext deser = new DeserializationContext(new InputSource(new StringReader(
			"<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body>" + xml + "</e:Body></e:Envelope>")),
			mc, Message.RESPONSE);
		deser.parse();
		// Reads the first body element back as type Item; the result is a ServiceContainerImpl
		// holding the three values.
		Container back = (Container)((MessageElement)deser.getEnvelope().getFirstBody())
			.getValueAsType(new QName("urn:t", "Item"));
		assertTrue(back instanceof ServiceContainerImpl);
		assertEquals("bolt", ((StringItem)back.content(0)).getValue());
		assertEquals(12, ((IntItem)back.content(1)).getValue());
		assertTrue(((com.ibm.javart.BooleanItem)back.content(2)).getValue());

		// A type with decimal simple content and no elements; its record has a single field for
		// the value.
		EComplexType priceType = new EComplexType("urn:t", "Price");
		priceType.setSimpleContentType("decimal");
		Wsdl2EglTypeFactory.registerTypeMapping(mc.getTypeMapping(), program, priceType, true);
		Container price = (Container)Wsdl2EglTypeFactory.getEglType(program, priceType, "price", false, true);
		Assign.run(program, price.content(0), "12.50");
		out = new StringWriter();
		ser = new SerializationContext(out, mc);
		ser.setSendDecl(false);
		// Simple content is written as the element's text, and 12.50 keeps its trailing zero.
		ser.serialize(new QName("urn:t", "price"), null, price, new QName("urn:t", "Price"), price.getClass());
		assertEquals("<ns1:price xmlns:ns1=\"urn:t\">12.50</ns1:price>", out.toString());
		deser = new DeserializationContext(new InputSource(new StringReader("<e:Envelope"
			+ " xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body>" + out + "</e:Body></e:Envelope>")), mc,
			Message.RESPONSE);
		deser.parse();
		// Read back, the value is the text "12.50" in a StringItem.
		back = (Container)((MessageElement)deser.getEnvelope().getFirstBody()).getValueAsType(new QName("urn:t", "Price"));
		assertEquals("12.50", ((StringItem)back.content(0)).getValue());
	}
}
