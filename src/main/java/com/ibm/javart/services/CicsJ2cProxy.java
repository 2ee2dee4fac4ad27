package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.calls.ServiceCicsJ2cCaller;
import com.ibm.javart.resources.Program;

/**
 * The proxy of a service whose functions run in a CICS program, reached through the J2C CICS
 * ECI resource adapter (calls.ServiceCicsJ2cCaller): the location of the call options is the JNDI
 * name of the connection factory, the alias the program. Its caller keeps the connection for the
 * calls of the run unit. The parameters come back changed, and the value of a trailing return
 * value parameter is the result.
 */
public class CicsJ2cProxy implements ServiceReference {

	private static final long serialVersionUID = 70L;

	private final Program program;
	private final String serviceName;
	private final CallOptions options;
	private final ServiceCicsJ2cCaller caller = new ServiceCicsJ2cCaller();

	public CicsJ2cProxy(Program program, String serviceName, CallOptions options) {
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
		caller.call(functionName, serviceName, this, parms, options);
		if (parms.length > 0 && parms[parms.length - 1].parameterKind() == MethodParameter.RETURN) {
			return parms[parms.length - 1].parameter();
		}
		return null;
	}
}
