/*
 * Defines a small SOAP service, Calc, and the server and client glue the runtime drives around it.
 * requestBean and responseBean map an operation name to fresh body records, and return null for
 * names they do not know. Calc_Impl does the work, reading its arguments by position from the
 * MethodParameter lists that parametersByOperationName builds. The two JAX-WS service classes and
 * the Axis wrapper each create one Calc_Impl lazily, and store the last SOAP header or endpoint
 * context in a static field where a test can read it. CalcClient joins a JAXWSProxy to a Calc_Ref
 * that hands marshalling back to that same proxy, while CalcAxis_Proxy sends int values straight
 * through an Axis Call.
 */
package com.ibm.javart.services;

import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.MonthIntervalItem;
import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.SecondIntervalItem;
import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.Storage;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.json.ValueNode;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.JavartRecordHelper;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;
import com.ibm.javart.xml.XMLUtils;

import java.net.URL;
import java.util.Collections;
import java.util.Properties;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingType;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.axis.client.Call;

/**
 * Service Calc over SOAP, shaped like generated code: add(a int in, b int in) returns int,
 * greet(name string in, text string inout), fail(a int in) returns int (always fails), slow(a int
 * in) returns int (sleeps a ms), later(months interval("yyyyMM") inout, time interval("HHmmss") in)
 * returns interval("HHmmss") (a month more, and the time an hour later); its beans, its JAX-WS
 * service classes (SOAP 1.1 and 1.2), its JAX-WS client reference, its JAX-RPC service wrapper and
 * JAX-RPC client proxy.
 */
public class SoapTestPrograms {

	/**
	 * The beans, the header helper, the service and client annotations and every operation and
	 * port QName all use this namespace, so they must agree with one another.
	 */
	static final String NS = "urn:calc";

	/** A bean: a record named after the body element, in urn:calc as Calc.wsdl declares, with the given fields. */
	public static class Bean extends Container {
		private static final long serialVersionUID = 70L;

		public Bean(String name, Storage... fields) {
			super(name, null);
			for (Storage field : fields) {
				add(field);
			}
			// The helper is set after the fields are added and gives the bean's XML the namespace
			// NS.
			ezeHelper = new WsdlReference.RecordHelper(NS, false);
		}
	}

	/** A SOAP header record: one header block, token, qualified in urn:calc and named Token. */
	public static class AuthHeader extends Container {
		private static final long serialVersionUID = 70L;
		/**
		 * The header block's only value; the helper below gives it the element name Token.
		 */
		public final StringItem token = new StringItem("token", -2, "S;");

		public AuthHeader(String name, Container parent) {
			super(name, parent);
			add(token);
			ezeHelper = new JavartRecordHelper() {
				private static final long serialVersionUID = 70L;

				{
					// The instance initializer runs when the anonymous helper is created, so the
					// Java field token maps to the element Token before any XML is written.
					xmlFields = Collections.singletonMap("token", "Token");
				}

				// A qualified element form puts the Token child element in NS as well, not only
				// the header record itself.
				public Properties XMLProperties() {
					Properties props = new Properties();
					props.setProperty("namespace", NS);
					props.setProperty("elementFormDefault", "qualified");
					return props;
				}

				// Both JSON conversions throw UnsupportedOperationException, so this header record
				// can only be carried as XML.
				public ValueNode toJSON(Container eglData) {
					throw new UnsupportedOperationException();
				}

				public void fromJSON(ValueNode jsonData, Container eglData) {
					throw new UnsupportedOperationException();
				}
			};
		}
	}

	/**
	 * The element name of each request bean is the operation name. The null for an unknown name is
	 * what responseBean and Calc_Ref.getOperationQName use to reject it. For example, "add" gives
	 * a bean add with int fields a and b.
	 */
	static Container requestBean(String op) {
		switch (op) {
			case "add":
				return new Bean("add", new IntItem("a", -2, "I;"), new IntItem("b", -2, "I;"));
			case "greet":
				return new Bean("greet", new StringItem("name", -2, "S;"), new StringItem("text", -2, "S;"));
			case "later":
				return new Bean("later", months(), time("time"));
			case "fail":
			// fail and slow share one layout: a single int a.
			case "slow":
				return new Bean(op, new IntItem("a", -2, "I;"));
			default:
				return null;
		}
	}

	/**
	 * greet answers with its text field alone, and later answers with months followed by a return
	 * interval. Every other known operation answers with an int named return, in a bean named
	 * after the operation plus Response, so "slow" gives slowResponse.
	 */
	static Container responseBean(String op) {
		if (op.equals("greet")) {
			return new Bean("greetResponse", new StringItem("text", -2, "S;"));
		} else if (op.equals("later")) {
			return new Bean("laterResponse", months(), time("return"));
		}
		// requestBean serves here only as a check that the name is known; the request bean it
		// builds is thrown away.
		return requestBean(op) == null ? null : new Bean(op + "Response", new IntItem("return", -2, "I;"));
	}

	/**
	 * Each call builds a new item, so every bean and parameter list gets storage of its own.
	 */
	static MonthIntervalItem months() {
		return new MonthIntervalItem("months", -2, 4, 2, 999999, "Q'yyyyMM';");
	}

	static SecondIntervalItem time(String name) {
		return new SecondIntervalItem(name, -2, 0, 2, 2, 2, 0, "R'HHmmss';");
	}

	/** The service implementation. */
	public static class Calc_Impl extends Program implements ServiceCore2 {
		private static final long serialVersionUID = 70L;

		public Calc_Impl(RunUnit ru) throws JavartException {
			super("Calc", "Calc", ru, false, true);
		}

		/**
		 * Both lookups resolve the same way, so a function name and an operation name are treated
		 * alike.
		 */
		public MethodParameter[] parameters(String function) {
			return parametersByOperationName(function);
		}

		/**
		 * The order of the list matters, because ezeInvoke reads its arguments by index. Any name
		 * other than greet and later, including an unknown one, falls through to the int lists
		 * below.
		 */
		public MethodParameter[] parametersByOperationName(String op) {
			if (op.equals("greet")) {
				return new MethodParameter[] { new MethodParameter(new StringItem("name", -2, "S;"), MethodParameter.IN),
					new MethodParameter(new StringItem("text", -2, "S;"), 2) };
			} else if (op.equals("later")) {
				return new MethodParameter[] { new MethodParameter(months(), 2), new MethodParameter(time("time"), MethodParameter.IN),
					new MethodParameter(time("ret"), MethodParameter.RETURN) };
			}
			MethodParameter a = new MethodParameter(new IntItem("a", -2, "I;"), MethodParameter.IN);
			MethodParameter ret = new MethodParameter(new IntItem("ret", -2, "I;"), MethodParameter.RETURN);
			// "add" gives [a, b, ret]. Every other name gives [a, ret], so fail and slow each take
			// one int.
			return op.equals("add") ? new MethodParameter[] { a,
				new MethodParameter(new IntItem("b", -2, "I;"), MethodParameter.IN), ret } : new MethodParameter[] { a, ret };
		}

		public Object ezeInvoke(String function, String signature, Object[] args) throws Exception {
			if (function.equals("add")) {
				// The two ints are added and the sum is returned boxed; for example, a=2 and b=3
				// return 3+2 as the Integer 5.
				return ((IntValue)arg(args, 0)).getValue() + ((IntValue)arg(args, 1)).getValue();
			} else if (function.equals("greet")) {
				StringValue text = (StringValue)arg(args, 1);
				// text is changed in place and nothing is returned, so the result travels back
				// only through the inout parameter. For example, text "Hello" and name "Ann"
				// become "Hello, Ann!".
				text.setValue(text.getValue() + ", " + ((StringValue)arg(args, 0)).getValue() + "!");
				return null;
			} else if (function.equals("later")) {
				MonthIntervalValue months = (MonthIntervalValue)arg(args, 0);
				// One month is added to the inout value; 5 becomes 6.
				months.setValue(months.getValue(this) + 1);
				SecondIntervalValue time = (SecondIntervalValue)arg(args, 1);
				// The first element of the value array gains 3600 seconds, so 3600 becomes 7200.
				// The same object is then both the changed input and the return value.
				time.setValue(time.getValue(this)[0] + 3600, 0);
				return time;
			} else if (function.equals("slow")) {
				Thread.sleep(((IntValue)arg(args, 0)).getValue());
				return 0;
			}
			// fail reaches this line, as does any unknown function, so it throws every time.
			throw new JavartException("EGL0004E", JavartUtil.errorMessage(this, "EGL0004E"));
		}

		public Object ezeInvokeByOperationName(String op, String signature, Object[] args) throws Exception {
			return ezeInvoke(op, signature, args);
		}

		/**
		 * Each element of args is a MethodParameter, and the value it wraps is returned.
		 */
		private static Object arg(Object[] args, int i) {
			return ((MethodParameter)args[i]).parameter();
		}
	}

	/** The SOAP 1.1 service class of Calc for the JAX-WS host; its handler chain stores the request header. */
	@WebServiceProvider(serviceName = "CalcService", portName = "CalcPort", targetNamespace = NS)
	@HandlerChain(file = "Calc_Svc_handlers.xml")
	@ServiceMode(Service.Mode.MESSAGE)
	public static class Calc_Svc extends JAXWSService {
		/**
		 * Volatile and static, so a test thread can read what a service thread wrote. Each request
		 * overwrites it, and Calc12_Svc shares it too.
		 */
		static volatile String lastHeader;

		public SOAPMessage invoke(SOAPMessage request) {
			try {
				// The header is captured before the operation runs, so it is kept even when the
				// operation fails; a SOAPException leaves its text in its place.
				lastHeader = XMLUtils.nodeToXMLString(request.getSOAPHeader());
			} catch (SOAPException e) {
				lastHeader = e.toString();
			}
			return super.invoke(request);
		}

		/**
		 * The JAX-WS container injects the context through this setter, which hands it on to
		 * JAXWSService.
		 */
		@Resource
		public void setContext(WebServiceContext c) {
			setServiceContext(c);
		}

		/**
		 * The first call creates one Calc_Impl with its own run unit, and later calls on this
		 * instance reuse it through the inherited program field.
		 */
		protected Program _program() throws JavartException {
			if (program == null) {
				program = new Calc_Impl(new RunUnit(new JavartProperties()));
			}
			return program;
		}

		protected ServiceReference _service() throws Exception {
			return (ServiceReference)_program();
		}

		/**
		 * Calc12_Svc overrides this value; nothing else differs between the two classes.
		 */
		protected String getSOAPProtocol() {
			return SOAPConstants.SOAP_1_1_PROTOCOL;
		}

		public Container getRequestBean(String op) {
			return requestBean(op);
		}

		public Container getResponseBean(String op) {
			return responseBean(op);
		}
	}

	/** The SOAP 1.2 service class of Calc. */
	@WebServiceProvider(serviceName = "CalcService", portName = "Calc12Port", targetNamespace = NS)
	@ServiceMode(Service.Mode.MESSAGE)
	@BindingType(SOAPBinding.SOAP12HTTP_BINDING)
	public static class Calc12_Svc extends Calc_Svc {
		/**
		 * Everything else, including the header capture, is inherited. Only the protocol here and
		 * the port and binding in the annotations change.
		 */
		protected String getSOAPProtocol() {
			return SOAPConstants.SOAP_1_2_PROTOCOL;
		}
	}

	/** The client reference of Calc, made from Calc.wsdl, for a port and an endpoint. */
	@WebServiceClient(name = "CalcService", targetNamespace = NS, wsdlLocation = "")
	public static class Calc_Ref extends Service implements JAXWSReference {
		private final JAXWSProxy proxy;
		private final String port;
		private final String endpoint;

		/**
		 * The WSDL URL and the service QName CalcService go to javax.xml.ws.Service. port is a
		 * local name that getPortName later qualifies with NS.
		 */
		public Calc_Ref(URL wsdl, JAXWSProxy proxy, String port, String endpoint) {
			super(wsdl, new QName(NS, "CalcService"));
			this.proxy = proxy;
			this.port = port;
			this.endpoint = endpoint;
		}

		/**
		 * An operation has a QName only when requestBean knows its name.
		 */
		public QName getOperationQName(String op) {
			return requestBean(op) == null ? null : new QName(NS, op);
		}

		public QName getPortName() {
			return new QName(NS, port);
		}

		public String getWsdlFile() {
			return "Calc.wsdl";
		}

		public String getEndpoint() {
			return endpoint;
		}

		/**
		 * Every operation is sent with an empty SOAPAction.
		 */
		public String getSoapActionUri(String op) {
			return "";
		}

		public Container getRequestBean(String op) {
			return requestBean(op);
		}

		public Container getResponseBean(String op) {
			return responseBean(op);
		}

		/**
		 * The proxy does both directions of the work; in CalcClient it is the same JAXWSProxy that
		 * invokes through this reference.
		 */
		public void marshallParameters(Container bean, MethodParameter[] parms) throws JavartException {
			proxy.marshallParameters(bean, parms);
		}

		public Object unmarshallParameters(Container bean, MethodParameter[] parms) throws JavartException {
			return proxy.unmarshallParameters(bean, parms);
		}
	}

	/** A program that calls Calc through a JAX-WS proxy, as generated code does. */
	public static class CalcClient extends Program {
		private static final long serialVersionUID = 70L;
		/**
		 * Field initializers run before the rest of the constructor body, so calc already exists
		 * when the reference is built.
		 */
		public final JAXWSProxy calc = new JAXWSProxy(this);
		public final Calc_Ref ref;

		public CalcClient(String port, String endpoint) throws JavartException {
			super("CalcClient", "CalcClient", new RunUnit(new JavartProperties()), false, true);
			// Calc.wsdl is looked up as a resource beside SoapTestPrograms; Class.getResource
			// gives null when it is not there.
			ref = new Calc_Ref(SoapTestPrograms.class.getResource("Calc.wsdl"), calc, port, endpoint);
		}

		public Object call(String op, MethodParameter... parms) throws JavartException {
			// The function name is the operation with a "$func$" prefix, so "add" becomes
			// "$func$add".
			return calc.invoke(ref, op, "$func$" + op, parms);
		}
	}

	/** The JAX-RPC service class of Calc for Axis; remembers the endpoint context of its calls. */
	public static class Calc_Wrapper extends ServiceWrapper {
		private static final long serialVersionUID = 70L;
		/**
		 * Only add sets this field; fail leaves the previous value in place.
		 */
		static volatile Object lastContext;
		/**
		 * Because the field is transient, it is null after deserialization, and _program then
		 * creates a new Calc_Impl.
		 */
		private transient Calc_Impl impl;

		protected ServiceReference _service() throws Exception {
			return (ServiceReference)_program();
		}

		protected Program _program() throws JavartException {
			if (impl == null) {
				impl = new Calc_Impl(new RunUnit(new JavartProperties()));
			}
			return impl;
		}

		public int add(int a, int b) throws Exception {
			// The context is stored before the call, so it is recorded even if the invocation
			// throws.
			lastContext = ServiceUtilities.getContext();
			return (Integer)_service().ezeInvoke("add", "add", args("add", a, b));
		}

		public int fail(int a) throws Exception {
			// Calc_Impl throws EGL0004E for fail, so the cast is never reached.
			return (Integer)_service().ezeInvoke("fail", "fail", args("fail", a));
		}

		/**
		 * The values are written in order into the leading parameters, and the trailing ret is
		 * left as built. add(2, 3) fills a=2 and b=3 and returns [a, b, ret] as the Object[] that
		 * Calc_Impl.arg expects.
		 */
		private Object[] args(String op, int... values) throws JavartException {
			MethodParameter[] parms = ((Calc_Impl)_program()).parameters(op);
			for (int i = 0; i < values.length; i++) {
				((IntValue)parms[i].parameter()).setValue(values[i]);
			}
			return parms;
		}
	}

	/** The JAX-RPC client proxy of Calc (WebBinding "...SoapTestPrograms$CalcAxis"), over an Axis Call. */
	public static class CalcAxis_Proxy extends Program implements WebServiceReference2 {
		private static final long serialVersionUID = 70L;
		/**
		 * Static, so setEndpoint on any instance changes the address every instance uses.
		 */
		static String endpoint;
		String userID;
		/**
		 * -1 means no timeout, since only a positive value is passed to the Call.
		 */
		int timeout = -1;

		public CalcAxis_Proxy(RunUnit ru) throws JavartException {
			super("CalcAxis_Proxy", "CalcAxis_Proxy", ru, false, true);
		}

		public Object ezeInvoke(String component, String function, Object[] args) throws Exception {
			// The first six characters are dropped, the "$func$" prefix, so "$func$add" gives
			// "add".
			String op = function.substring(6);
			// Each invocation gets a new Axis Service and Call, set to the endpoint, the
			// NS-qualified operation and session upkeep.
			Call call = (Call)new org.apache.axis.client.Service().createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.setOperationName(new QName(NS, op));
			call.setMaintainSession(true);
			if (timeout > 0) {
				call.setTimeout(timeout);
			}
			// The last element of args is not sent. The rest must all hold IntValue, so [a, b,
			// ret] sends two ints.
			Object[] values = new Object[args.length - 1];
			for (int i = 0; i < values.length; i++) {
				values[i] = ((IntValue)((MethodParameter)args[i]).parameter()).getValue();
			}
			// The Axis result is returned as is, with nothing converted.
			return call.invoke(values);
		}

		public String getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(String e) {
			endpoint = e;
		}

		public void setUserID(String id) {
			userID = id;
		}

		public void setPassword(String password) {
		}

		public void setTimeout(int ms) {
			timeout = ms;
		}

		public MethodParameter[] parameters(String function) {
			return null;
		}
	}
}
