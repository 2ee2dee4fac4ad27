package com.ibm.javart.services;

import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.calls.CallOptions;
import com.ibm.javart.calls.Java400Caller;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.resources.Program;

import java.util.ArrayList;
import java.util.List;

/**
 * The proxy of a host program service on IBM i: each operation calls the host program of that
 * name through calls.Java400Caller, with the call options that the generated service gives
 * (host, port, user ID and password; HostProgramService may put the service's credentials in
 * them). The parameters go as the program's arguments and come back changed; a return value
 * parameter is not sent, so the result is null.
 */
public class Java400Proxy implements ServiceReference {

	private static final long serialVersionUID = 70L;

	private final Program program;
	private final CallOptions options;

	public Java400Proxy(Program program, CallOptions options) {
		this.program = program;
		this.options = options;
	}

	public CallOptions getOptions() {
		return options;
	}

	@Override
	public Object ezeInvoke(String programName, String signature, Object[] args) throws JavartException {
		List<JavartSerializable> sent = new ArrayList<JavartSerializable>();
		for (Object arg : args) {
			if (((MethodParameter)arg).parameterKind() != MethodParameter.RETURN) {
				sent.add(((MethodParameter)arg).parameter());
			}
		}
		new Java400Caller().call(programName, sent.toArray(new JavartSerializable[sent.size()]), options, program);
		return null;
	}
}
