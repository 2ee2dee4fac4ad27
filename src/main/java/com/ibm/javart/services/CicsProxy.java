package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.calls.ServiceCicsCaller;
import com.ibm.javart.resources.Program;

/**
 * The proxy of a service whose functions run in a CICS program, reached through the CICS
 * Transaction Gateway (calls.ServiceCicsCaller): the program is the alias of the call options,
 * which also give the gateway, the CICS server and the user. A function call is a unit of work
 * of its own at the server, so the options have LUW control 1. Each function call sends the
 * function name and the parameters in a COMMAREA; the parameters come back changed, and the
 * value of a trailing return value parameter is the result.
 */
public class CicsProxy implements ServiceReference {

	private static final long serialVersionUID = 70L;

	private final Program program;
	private final String serviceName;
	private final CallOptions options;

	public CicsProxy(Program program, String serviceName, CallOptions options) {
		this.program = program;
		this.serviceName = serviceName;
		this.options = options;
	}

	public String getServiceName() {
		return serviceName;
	}

	public Program getProgram() {
		return program;
	}

	@Override
	public Object ezeInvoke(String functionName, String signature, Object[] args) throws JavartException {
		MethodParameter[] parms = new MethodParameter[args.length];
		System.arraycopy(args, 0, parms, 0, args.length);
		new ServiceCicsCaller().call(functionName, serviceName, this, parms, options);
		if (parms.length > 0 && parms[parms.length - 1].parameterKind() == MethodParameter.RETURN) {
			return parms[parms.length - 1].parameter();
		}
		return null;
	}
}
