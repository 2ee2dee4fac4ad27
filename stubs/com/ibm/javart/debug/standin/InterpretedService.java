/*
 * Stand-in for the debugger's interpreter of services, which belongs to the debug engine and
 * cannot be had here. DebugSupport.createService loads it (system property
 * com.ibm.javart.debug.service names it; this class is the default). Instead of interpreting the
 * service's source, it runs the generated class: pkg.name_Impl, a Program with a public
 * constructor taking a RunUnit that implements ServiceCore, in a run unit of its own. The
 * parameter data are the function's parameters, other than the return value, each in the
 * runtime's byte form (as Invoker frames them); the answer is every parameter of the function
 * after the call, the return value in its place. Breakpoints are not part of it.
 */
package com.ibm.javart.debug.standin;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.DebugSupport;
import com.ibm.javart.JavartException;
import com.ibm.javart.calls.CallerUtil;
import com.ibm.javart.calls.ConversionAttributeSet;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.debug.DebugService;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.services.ServiceCore;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.ServiceUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a function of a generated service for the debug service servlet.
 */
public class InterpretedService implements DebugService {

	private final String service;
	private final String serviceType;

	public InterpretedService(String name, String pkg, String serviceType) {
		this.service = pkg == null ? name : pkg + '.' + name;
		this.serviceType = serviceType;
	}

	public byte[][] interpretFunction(String functionName, int breakpointControl, boolean isSOAPServiceCall,
			boolean useJSONFormat, byte[][] parmData) throws JavartException {
		ServiceCore impl = newService();
		Program program = (Program)impl;
		MethodParameter[] parms = impl.parameters(functionName);
		List<MethodParameter> inputs = new ArrayList<MethodParameter>();
		for (int i = 0; parms != null && i < parms.length; i++) {
			if (parms[i].parameterKind() != MethodParameter.RETURN) {
				inputs.add(parms[i]);
			}
		}
		if (parms == null || inputs.size() != parmData.length) {
			ServiceUtilities.throwEglInvocationException(program, "EGL1541E",
				new Object[] { service, functionName, String.valueOf(parmData.length) });
		}
		ConversionAttributeSet cas = CallerUtil.getConversionAttrs(program, null);
		ByteStorage[] buffers = new ByteStorage[parmData.length];
		for (int i = 0; i < buffers.length; i++) {
			buffers[i] = new ByteStorage(0);
			cas.apply(buffers[i]);
		}
		CallerUtil.bytesToArgs(parmData, inputs.toArray(new MethodParameter[0]), buffers, program);
		Object returned;
		try {
			returned = impl.ezeInvoke(functionName, functionName, parms);
		} catch (JavartException e) {
			throw e;
		} catch (Exception e) {
			JavartUtil.throwEglServiceInvocationException(program, "EGL1622E", new Object[] { functionName, service }, "",
				"", e);
			return null;
		}
		for (MethodParameter parm : parms) {
			if (parm.parameterKind() == MethodParameter.RETURN && returned != null) {
				Assign.run(program, parm.parameter(), returned);
			}
		}
		byte[][] out = new byte[parms.length][];
		CallerUtil.argsToBytes(parms, new ByteStorage[parms.length], cas, out);
		return out;
	}

	/** A new instance of the generated class of the service, from DebugSupport.classLoader. */
	private ServiceCore newService() throws JavartException {
		String className = service + "_Impl";
		Throwable failure;
		try {
			Class<?> impl = Class.forName(className, true, DebugSupport.classLoader);
			return (ServiceCore)impl.getConstructor(RunUnit.class).newInstance(new RunUnit(new JavartProperties()));
		} catch (InvocationTargetException e) {
			failure = e.getCause();
		} catch (ReflectiveOperationException | ClassCastException e) {
			failure = e;
		}
		ServiceUtilities.throwEglInvocationException(ServiceUtilities.program(service), "EGL1603E",
			new Object[] { className + " (" + serviceType + ")", String.valueOf(failure) });
		return null;
	}
}
