/*
 * Service and program classes shaped like generated code, which the service tests load by class
 * name. Calc_Impl is a local service: it describes each function's parameters and dispatches its
 * calls on the function name. CalcServer is a program the TCP/IP listener runs; its parameter list
 * holds the function name followed by add's operands and the result. HostExample_Impl builds a
 * Java400Proxy aimed at that listener and keeps the port and its last call options in static
 * fields, so a test can set the one and read back the other.
 */
package com.ibm.javart.services;

import com.ibm.javart.CharItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.PersonRecord;

/** Services and programs shaped like generated code, for the service tests. */
public class ServiceTestPrograms {

	/**
	 * Service Calc: add(a int in, b int in) returns int; total(people PersonRecord[] in) returns int, the sum
	 * of their counts; greet(name string in, text string inout).
	 */
	public static class Calc_Impl extends Program implements ServiceCore {
		private static final long serialVersionUID = 70L;

		public Calc_Impl(RunUnit ru) throws JavartException {
			super("Calc", "Calc", ru, false, true);
		}

		/**
		 * Lists each function's parameters in call order, with the return slot last; an unknown
		 * function gives null.
		 */
		public MethodParameter[] parameters(String function) throws JavartException {
			if (function.equals("add")) {
				return new MethodParameter[] { new MethodParameter(new IntItem("a", -2, "I;"), MethodParameter.IN),
					new MethodParameter(new IntItem("b", -2, "I;"), MethodParameter.IN),
					new MethodParameter(new IntItem("ret", -2, "I;"), MethodParameter.RETURN) };
			} else if (function.equals("total")) {
				// An array of PersonRecord elements, built from the prototype record passed in.
				return new MethodParameter[] { new MethodParameter(new ContainerArray("people", this, 0, 10, 10,
					new PersonRecord("people", null), "1Tcom/ibm/javart/util/PersonRecord;"), MethodParameter.IN),
					new MethodParameter(new IntItem("ret", -2, "I;"), MethodParameter.RETURN) };
			} else if (function.equals("greet")) {
				// text is passed with kind 2, the kind used for the inout parameter that the class
				// comment names.
				return new MethodParameter[] { new MethodParameter(new StringItem("name", -2, "S;"), MethodParameter.IN),
					new MethodParameter(new StringItem("text", -2, "S;"), 2) };
			}
			return null;
		}

		/**
		 * Dispatches on the name, and every function other than add and total falls through to
		 * greet. greet changes its second argument in place and returns null, so the caller sees
		 * the new text through that item: "Hello" with name "Ann" becomes "Hello, Ann!".
		 */
		public Object ezeInvoke(String function, String signature, Object[] args) {
			if (function.equals("add")) {
				return ((IntValue)arg(args, 0)).getValue() + ((IntValue)arg(args, 1)).getValue();
			} else if (function.equals("total")) {
				int total = 0;
				// Sums each person's count over the array's current size; with counts 2 and 3 the
				// result is 5.
				for (int i = 0; i < ((ContainerArray)arg(args, 0)).size(); i++) {
					total += ((PersonRecord)((ContainerArray)arg(args, 0)).get(i)).count.getValue();
				}
				return total;
			}
			StringValue text = (StringValue)arg(args, 1);
			text.setValue(text.getValue() + ", " + ((StringValue)arg(args, 0)).getValue() + "!");
			return null;
		}

		/**
		 * Each argument arrives wrapped in a MethodParameter; this unwraps the item inside it.
		 */
		private static Object arg(Object[] args, int i) {
			return ((MethodParameter)args[i]).parameter();
		}
	}

	/** The remote side of a TCP/IP service: the function name, then add's parameters. */
	public static class CalcServer extends Program {
		private static final long serialVersionUID = 70L;
		/**
		 * Three characters hold the function name "add" exactly.
		 */
		CharItem function = new CharItem("function", -2, 3, false, "C3;");
		IntItem a = new IntItem("a", -2, "I;");
		IntItem b = new IntItem("b", -2, "I;");
		IntItem ret = new IntItem("ret", -2, "I;");

		public CalcServer(RunUnit ru) throws JavartException {
			super("CalcServer", "CalcServer", ru, true, true);
		}

		/**
		 * The order here is the order of the parameter list: the function name first, then add's
		 * two operands, then the result.
		 */
		public JavartSerializable[] _parameters() {
			return new JavartSerializable[] { function, a, b, ret };
		}

		/**
		 * Only "add" sets ret; any other name leaves ret as it was.
		 */
		public void _start() {
			if (function.getValueAsString().equals("add")) {
				ret.setValue(a.getValue() + b.getValue());
			}
		}
	}

	/**
	 * Host program service HostExample: operation ExampleProgram runs example.ExampleProgram on IBM i
	 * (the TCP/IP stand-in on port PORT), with the credentials of the HTTP request (*HTTP).
	 */
	public static class HostExample_Impl extends HostProgramService {
		private static final long serialVersionUID = 70L;
		/**
		 * ServicesTest sets this to the listener's port before any call arrives.
		 */
		static String port;
		/**
		 * Keeps the options of the latest proxy so a test can read back the user ID and password
		 * that were set.
		 */
		static CallOptions lastOptions;

		public HostExample_Impl(RunUnit ru) throws JavartException {
			super("HostExample", "HostExample", ru, false, true, false);
		}

		/**
		 * User ID and password are set to "*HTTP"; the host program test expects the options to
		 * end up holding the Basic credentials of the HTTP request.
		 */
		public ServiceReference getProxy() {
			lastOptions = new CallOptions("", 0, 0, "example", "", "", "", "", "", "", "localhost", 0, 0, port, "", "",
				"", 25);
			lastOptions.setUserId("*HTTP");
			lastOptions.setPassword("*HTTP");
			return new Java400Proxy(this, lastOptions);
		}

		public MethodParameter[] parameters(String function) {
			return parametersByOperationName(function);
		}

		/**
		 * Both parameters have kind 2, so the program's changes to name and count go back to the
		 * caller.
		 */
		public MethodParameter[] parametersByOperationName(String operation) {
			return operation.equals("ExampleProgram") ? new MethodParameter[] {
				new MethodParameter(new CharItem("name", -2, 3, false, "C3;"), 2),
				new MethodParameter(new IntItem("count", -2, "I;"), 2) } : null;
		}
	}
}
