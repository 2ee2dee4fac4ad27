package com.ibm.javart.calls;

/**
 * Calls a program on IBM i through a J2C connection (remote communication type 30). The connection
 * goes to the host that the TCP/IP caller reaches (see TcpipCaller), with the arguments in the COBOL
 * format.
 */
public class Java400J2cCaller extends TcpipCaller
{
	private static final long serialVersionUID = 70L;

	public Java400J2cCaller()
	{
	}

	protected String protocol()
	{
		return "JAVA400J2C";
	}
}
