package com.ibm.javart.calls;

/**
 * Calls an IMS transaction over TCP/IP (remote communication type 11). The location and server ID of
 * the options name the host and port, else the vgj.remote.* properties; the request and reply are
 * those of TcpipCaller, with the arguments in the COBOL format.
 */
public class ImsTcpCaller extends TcpipCaller
{
	private static final long serialVersionUID = 70L;

	public ImsTcpCaller()
	{
	}

	protected String protocol()
	{
		return "IMSTCP";
	}
}
