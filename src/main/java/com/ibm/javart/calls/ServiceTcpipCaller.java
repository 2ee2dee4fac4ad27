package com.ibm.javart.calls;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.services.TcpipProxy;

/**
 * Calls a function of a service program over TCP/IP for a TcpipProxy (remote communication type
 * 29): the proxy's host and port, the request and reply of TcpipCaller in the runtime's own data
 * format. The function name goes first, as a CHAR argument; the extra OUT parameters are not
 * sent, the return value parameter is sent and comes back changed.
 */
public class ServiceTcpipCaller extends JavaTcpipCaller
{
	private static final long serialVersionUID = 70L;

	public ServiceTcpipCaller()
	{
	}

	protected String protocol()
	{
		return "SERVICETCPIP";
	}

	public void call(String programName, String functionName, TcpipProxy proxy, MethodParameter[] args)
		throws JavartException
	{
		Program program = proxy.getProgram();
		MethodParameter[] sent = CallerUtil.addOperationNameParameter(program, functionName,
			CallerUtil.removeOutStorageParams(args));
		call(programName, sent, proxy.getOptions(), program);
	}
}
