package com.ibm.javart.calls;

/**
 * Calls a program on IBM i (remote communication type 25). The program runs on the host that the
 * TCP/IP caller reaches (see TcpipCaller): the location and server ID of the options, else the
 * vgj.remote.* properties, with the arguments in the COBOL format.
 */
public class Java400Caller extends TcpipCaller
{
	private static final long serialVersionUID = 70L;

	public Java400Caller()
	{
	}

	protected String protocol()
	{
		return "JAVA400";
	}
}
