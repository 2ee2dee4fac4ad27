package com.ibm.javart.calls;

/**
 * Calls an IMS transaction through a J2C connection (remote communication type 12). The connection
 * goes to the host that the TCP/IP caller reaches (see TcpipCaller), with the arguments in the COBOL
 * format.
 */
public class ImsJ2cCaller extends TcpipCaller
{
	private static final long serialVersionUID = 70L;

	public ImsJ2cCaller()
	{
	}

	protected String protocol()
	{
		return "IMSJ2C";
	}
}
