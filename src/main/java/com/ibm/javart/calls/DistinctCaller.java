package com.ibm.javart.calls;

/**
 * Calls a native (non-Java) program in a process of its own (remote communication type 23 or 27 with
 * remote program type 1). The program runs on the host that the TCP/IP caller reaches (see
 * TcpipCaller): the location and server ID of the options, else the vgj.remote.* properties.
 */
public class DistinctCaller extends TcpipCaller
{
	private static final long serialVersionUID = 70L;

	public DistinctCaller()
	{
	}

	protected String protocol()
	{
		return "DISTINCT";
	}
}
