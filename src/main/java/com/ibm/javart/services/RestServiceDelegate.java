package com.ibm.javart.services;

import com.ibm.javart.BigintValue;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.Container;
import com.ibm.javart.FixedPointValue;
import com.ibm.javart.FloatValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.SmallfloatValue;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.json.ArrayNode;
import com.ibm.javart.json.BooleanNode;
import com.ibm.javart.json.DecimalNode;
import com.ibm.javart.json.FloatingPointNode;
import com.ibm.javart.json.IntegerNode;
import com.ibm.javart.json.NullNode;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.StringNode;
import com.ibm.javart.json.ValueNode;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.operations.ConvertToString;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;

import egl.core.ServiceInvocationException_Ex;
import egl.core.ServiceKind;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Calls a service function for the service dispatcher from a JSON-RPC request,
 * {"method": "add", "params": [1, 2]} (a dedicated call names the service's binding class in a
 * "service" member), and gives the JSON-RPC response text {"result": value}. The arguments fill
 * the function's parameters other than its return value, in order: strings, numbers, booleans
 * and null go into items as Assign converts them, objects into records through the record's
 * helper (fromJSON), arrays into arrays. A function with in/out parameters gives an array of
 * their values, then the return value if it has one. A function that fails gives the JSON-RPC
 * error of EGL1622E; a request that does not fit throws a ServiceInvocationException.
 * <p>
 * A SOAP call (invokeSoapService) goes to the operation of the WSDL that the request's EGLSOAP
 * header names (WsdlReference), through JAXWSProxy: the arguments fill the fields of the input
 * element in order, and the result is the value of the output element's one field, or an array
 * of the values of its fields.
 */
public class RestServiceDelegate {

	private final Program program;
	private String userid;
	private String password;
	private int timeout = -1;
	private String soapRequestHeaders;
	private String customSOAPResponseHeaders;
	private String wsdlLocation;

	/** A function call read from a request. */
	public static class FunctionInfo {
		private final String operationName;
		private final List params;
		private final EGLBinding binding;
		private final String request;
		/** The location of the WSDL of a SOAP call. */
		private final String wsdl;

		FunctionInfo(String operationName, List params, EGLBinding binding, String request, String wsdl) {
			this.operationName = operationName;
			this.params = params;
			this.binding = binding;
			this.request = request;
			this.wsdl = wsdl;
		}

		public String getOperationName() {
			return operationName;
		}
	}

	public RestServiceDelegate(Program program) {
		this.program = program;
	}

	/** The call of a function of the bound service. */
	public FunctionInfo getFunctionInfo(int inEncoding, int outEncoding, String body, EGLBinding binding)
			throws ServiceInvocationException_Ex {
		ValueNode request;
		try {
			request = RestServiceUtilities.parse(body);
		} catch (IOException e) {
			throw error("EGL1540E", new Object[] { body }, e);
		}
		ValueNode method = RestServiceUtilities.member(request, "method");
		ValueNode params = RestServiceUtilities.member(request, "params");
		ValueNode service = RestServiceUtilities.member(request, "service");
		if (!(method instanceof StringNode) || params != null && !(params instanceof ArrayNode)) {
			throw error("EGL1540E", new Object[] { body }, null);
		}
		if (binding == null && service instanceof StringNode) {
			binding = new EGLBinding("eglBinding", ((StringNode)service).getStringValue(), "", new ProtocolLOCAL(""));
		}
		return new FunctionInfo(((StringNode)method).getStringValue(),
				params == null ? Collections.emptyList() : ((ArrayNode)params).getValues(), binding, body, wsdlLocation);
	}

	/** The call of a function of the service that the request names. */
	public FunctionInfo getFunctionInfo(int inEncoding, int outEncoding, String body) throws ServiceInvocationException_Ex {
		return getFunctionInfo(inEncoding, outEncoding, body, null);
	}

	public Object invokeEglService(FunctionInfo info) throws ServiceInvocationException_Ex {
		return invoke(info, false);
	}

	/** Calls a HostProgramService with the user ID and password of the request. */
	public Object invokeHostProgramService(FunctionInfo info) throws ServiceInvocationException_Ex {
		return invoke(info, true);
	}

	/**
	 * Calls the operation of the WSDL with the timeout, user ID, password and SOAP request headers
	 * set here; keeps the SOAP response headers. A SOAP fault is EGL1621E, another failure EGL1622E.
	 */
	public Object invokeSoapService(FunctionInfo info) throws ServiceInvocationException_Ex {
		String operation = info.operationName;
		customSOAPResponseHeaders = null;
		try {
			WsdlReference reference = WsdlReference.create(program, info.wsdl, operation);
			Container request = reference.getRequestBean(operation);
			if (request != null && request.contents.size() != info.params.size()) {
				throw error("EGL1541E", new Object[] { info.wsdl, operation, String.valueOf(info.params.size()) }, null,
						ServiceKind.WEB);
			}
			for (int i = 0; request != null && i < info.params.size(); i++) {
				assign(program, request.contents.get(i), (ValueNode)info.params.get(i));
			}
			JAXWSProxy proxy = new JAXWSProxy(program);
			proxy.setSOAPLevel(reference.getSOAPLevel());
			proxy.setTimeout(timeout);
			proxy.setUserID(userid);
			proxy.setPassword(password);
			if (soapRequestHeaders != null) {
				proxy.setSOAPRequestHeaders(soapRequestHeaders);
			}
			Container response = (Container)proxy.invoke(reference, operation, "$func$" + operation,
					new MethodParameter[0]);
			customSOAPResponseHeaders = proxy.getSOAPResponseHeaders();
			ArrayNode outs = new ArrayNode();
			for (int i = 0; response != null && i < response.contents.size(); i++) {
				outs.addValue(toJson(program, response.contents.get(i)));
			}
			ObjectNode result = new ObjectNode();
			RestServiceUtilities.put(result, "result", outs.getValues().isEmpty() ? new NullNode()
					: outs.getValues().size() == 1 ? (ValueNode)outs.getValues().get(0) : outs);
			return result.toJson();
		} catch (ServiceInvocationException_Ex e) {
			throw e;
		} catch (Exception e) {
			throw error("EGL1622E", new Object[] { operation, info.wsdl }, e, ServiceKind.WEB);
		}
	}

	private Object invoke(FunctionInfo info, boolean hostProgram) throws ServiceInvocationException_Ex {
		if (info.binding == null) {
			throw error("EGL1540E", new Object[] { info.request }, null);
		}
		String operation = info.operationName;
		String service = ServiceUtilities.getClassName(info.binding);
		try {
			ServiceReference reference = new LocalProxy(program, info.binding).getServiceReference();
			HostProgramService host = hostProgram ? (HostProgramService)reference : null;
			MethodParameter[] parms;
			if (host != null) {
				host._setUserid(userid);
				host._setPassword(password);
				parms = host.parametersByOperationName(operation);
			} else {
				parms = ((ServiceCore)reference).parameters(operation);
			}
			int next = 0;
			for (int i = 0; parms != null && i < parms.length; i++) {
				// Counts every parameter that takes an argument, so a count that differs shows below.
				if (parms[i].parameterKind() != MethodParameter.RETURN && next++ < info.params.size()) {
					assign(program, parms[i].parameter(), (ValueNode)info.params.get(next - 1));
				}
			}
			if (parms == null || next != info.params.size()) {
				throw error("EGL1541E", new Object[] { service, operation, String.valueOf(info.params.size()) }, null);
			}
			Object returned = host != null ? host.ezeInvokeByOperationName(operation, operation, parms)
					: reference.ezeInvoke(operation, operation, parms);
			return result(parms, returned);
		} catch (ServiceInvocationException_Ex e) {
			throw e;
		} catch (Exception e) {
			return RestServiceUtilities.buildServiceInvocationException(program, "EGL1622E",
					new Object[] { operation, service }, e, ServiceKind.EGL);
		}
	}

	/** {"result": value}: the return value, or an array of the in/out values and the return value. */
	private String result(MethodParameter[] parms, Object returned) throws JavartException {
		ArrayNode outs = new ArrayNode();
		Object value = returned;
		for (MethodParameter parm : parms) {
			if (parm.parameterKind() == MethodParameter.RETURN) {
				if (returned != null) {
					Assign.run(program, parm.parameter(), returned);
				}
				value = parm.parameter();
			} else if (parm.parameterKind() != MethodParameter.IN) {
				outs.addValue(toJson(program, parm.parameter()));
			}
		}
		if (!outs.getValues().isEmpty() && value != null) {
			outs.addValue(toJson(program, value));
		}
		ObjectNode response = new ObjectNode();
		RestServiceUtilities.put(response, "result", outs.getValues().isEmpty() ? toJson(program, value) : outs);
		return response.toJson();
	}

	static void assign(Program program, Object target, ValueNode node) throws JavartException {
		if (target instanceof Container && node instanceof ObjectNode) {
			((Container)target).helper().fromJSON(node, (Container)target);
		} else if (target instanceof DynamicArray && node instanceof ArrayNode) {
			DynamicArray array = (DynamicArray)target;
			array.resize(program, 0);
			for (Object value : ((ArrayNode)node).getValues()) {
				Object element = array.makeNewElement(program);
				assign(program, element, (ValueNode)value);
				array.appendObject(program, element);
			}
		} else {
			Assign.run(program, target, javaValue(node));
		}
	}

	private static Object javaValue(ValueNode node) {
		if (node instanceof StringNode) {
			return ((StringNode)node).getStringValue();
		} else if (node instanceof IntegerNode) {
			return ((IntegerNode)node).getBigIntegerValue();
		} else if (node instanceof DecimalNode) {
			return ((DecimalNode)node).getDecimalValue();
		} else if (node instanceof FloatingPointNode) {
			return ((FloatingPointNode)node).getDoubleValue();
		} else if (node instanceof BooleanNode) {
			return Boolean.valueOf(((BooleanNode)node).getValue());
		} else if (node instanceof ArrayNode) {
			List values = ((ArrayNode)node).getValues();
			Object[] elements = new Object[values.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = javaValue((ValueNode)values.get(i));
			}
			return elements;
		}
		return node instanceof NullNode ? null : node.toJson();
	}

	static ValueNode toJson(Program program, Object value) throws JavartException {
		if (value == null || value instanceof Value && ((Value)value).getNullStatus() == -1) {
			return new NullNode();
		} else if (value instanceof Container) {
			return ((Container)value).helper().toJSON((Container)value);
		} else if (value instanceof DynamicArray) {
			ArrayNode array = new ArrayNode();
			for (int i = 0; i < ((DynamicArray)value).getSize(program); i++) {
				array.addValue(toJson(program, ((DynamicArray)value).get(i)));
			}
			return array;
		}
		String text = ConvertToString.run(program, value);
		if (value instanceof FixedPointValue || value instanceof BigDecimal) {
			return new DecimalNode(text);
		} else if (value instanceof FloatValue || value instanceof SmallfloatValue || value instanceof Double
				|| value instanceof Float) {
			return new FloatingPointNode(text);
		} else if (value instanceof IntValue || value instanceof SmallintValue || value instanceof BigintValue
				|| value instanceof Number) {
			return new IntegerNode(text);
		} else if (value instanceof BooleanValue || value instanceof Boolean) {
			return new BooleanNode(Boolean.parseBoolean(text));
		}
		return new StringNode(text);
	}

	private ServiceInvocationException_Ex error(String id, Object[] inserts, Throwable cause) {
		return error(id, inserts, cause, ServiceKind.EGL);
	}

	private ServiceInvocationException_Ex error(String id, Object[] inserts, Throwable cause, IntValue kind) {
		return new ServiceInvocationException_Ex(id, JavartUtil.errorMessage(program, id, inserts), kind.getValue(),
				"", "", cause == null ? "" : cause.getMessage());
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The response timeout of a SOAP call, in milliseconds; -1 for none. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** The SOAP request headers, as XML text, of a SOAP call. */
	public void setSOAPRequestHeaders(String headers) {
		this.soapRequestHeaders = headers;
	}

	/** The location of the WSDL of a SOAP call (the EGLSOAP header), recorded by getFunctionInfo. */
	void setWsdlLocation(String location) {
		this.wsdlLocation = location;
	}

	/** The SOAP response headers of the last SOAP call, or null. */
	public String getCustomSOAPResponseHeaders() {
		return customSOAPResponseHeaders;
	}
}
